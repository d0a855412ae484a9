/*
 * Lets fragments ask the activity for a titled alert with two buttons, or a Google error alert
 * tied to a request code, without knowing the concrete activity.
 */
package com.vallarel.scanthat.ui.interfaces;

import android.os.Bundle;

import com.vallarel.scanthat.MainActivity.FragmentId;

/**
 * The UI commands MainActivity hands to its fragments manager.
 */
public interface IMainActivity {
    public void showAlert(FragmentId fragmentId, int titleId, String messageText,
            int positiveButtonId, int negativeButtonId, Bundle actionData);

    public void showGoogleAlert(FragmentId fragmentId, int errorCode, int requestCode);
}
