/*
 * Wraps the Google Play services error dialog in a support DialogFragment so the fragment manager
 * can show and recreate it. newInstance stores the error and request codes as arguments, and
 * onCreateDialog reads them back to get the matching dialog.
 */
package com.vallarel.scanthat.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleAlertDialogFragment extends DialogFragment {

    private static final String ARG_ERROR_CODE = "errorCode";
    private static final String ARG_REQUEST_CODE = "requestCode";

    public static GoogleAlertDialogFragment newInstance(int errorCode, int requestCode) {
        GoogleAlertDialogFragment dialogFragment = new GoogleAlertDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_CODE, errorCode);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int errorCode = getArguments().getInt(ARG_ERROR_CODE);
        int requestCode = getArguments().getInt(ARG_REQUEST_CODE);

        // The request code is what the activity receives in onActivityResult if the dialog starts
        // a resolution screen.
        return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), requestCode);
    }
}
