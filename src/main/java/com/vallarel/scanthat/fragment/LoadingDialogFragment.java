/*
 * Wraps LoadingDialog in a DialogFragment so the fragment manager shows and dismisses it, and
 * builds a fresh dialog for the current activity on each onCreateDialog.
 */
package com.vallarel.scanthat.fragment;

import android.os.Bundle;

import com.vallarel.scanthat.dialog.LoadingDialog;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

/**
 * Shows the loading dialog while a request runs.
 */
public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LoadingDialog(getActivity());
    }
}
