package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.plus.GooglePlusUtil;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil: which errors the user can mend, and a
 * plain dialog that names the error.
 */
public class GooglePlayServicesUtil {

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message;
        switch (errorCode) {
        case ConnectionResult.SERVICE_MISSING:
            message = "Google Play services are missing.";
            break;
        case GooglePlusUtil.APP_MISSING:
            message = "The Google+ app is missing.";
            break;
        default:
            message = "Google error " + errorCode + ".";
        }
        return new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
