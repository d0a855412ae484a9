package com.google.android.gms.plus;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GooglePlusUtil: whether the Google+ app is installed.
 */
public class GooglePlusUtil {

    public static final int APP_MISSING = 1001;

    static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

    /**
     * Checks only presence; the library also reports outdated or disabled apps.
     */
    public static int checkGooglePlusApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLUS_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return APP_MISSING;
        }
    }
}
