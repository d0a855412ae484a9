/*
 * Builds a progress dialog with indeterminate progress and the app's loading text, ready to show.
 */
package com.vallarel.scanthat.dialog;

import android.content.Context;

import com.vallarel.scanthat.R;

import org.holoeverywhere.app.ProgressDialog;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setMessage(context.getString(R.string.loading));
    }
}
