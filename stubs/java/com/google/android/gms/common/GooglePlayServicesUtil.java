package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.GooglePlusUtil;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil: which errors the user can mend, and a
 * plain dialog that names the error. Where a missing app is the error, its button opens the app's
 * store page for a result under requestCode.
 */
public class GooglePlayServicesUtil {

    public static boolean isUserRecoverableError(int errorCode) {
        // Only SERVICE_MISSING counts as recoverable here, while Play services also counts codes
        // such as an update being required or the service being disabled.
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        String message;
        String missingPackage = null;
        switch (errorCode) {
        case ConnectionResult.SERVICE_MISSING:
            message = "Google Play services are missing.";
            missingPackage = "com.google.android.gms";
            break;
        case GooglePlusUtil.APP_MISSING:
            message = "The Google+ app is missing.";
            missingPackage = "com.google.android.apps.plus";
            break;
        default:
            message = "Google error " + errorCode + ".";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        if (missingPackage == null) {
            return builder.setPositiveButton(android.R.string.ok, null).create();
        }
        final Intent install = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + missingPackage));
        return builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivityForResult(install, requestCode);
            }
        }).create();
    }
}
