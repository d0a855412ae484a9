/*
 * A one-method callback; the tag lets one listener tell apart the several dialogs it may have
 * opened.
 */
package com.vallarel.scanthat.interfaces;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Receives a dialog's answer: the dialog's tag and a Bundle holding the "DialogAction".
 */
public interface OnDialogResponseListener {
    public void onDialogResponse(DialogInterface dialog, String dialogId, Bundle response);
}
