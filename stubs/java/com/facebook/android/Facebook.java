package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Facebook session (Facebook's sign-in service is not rebuilt):
 * authorize signs in at once with a token and expiry it makes.
 */
public class Facebook {

    private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private String mAppId;
    private String mAccessToken;
    private long mAccessExpires;

    public Facebook(String appId) {
        mAppId = appId;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    /** A token, and an expiry of 0 (none) or still ahead. */
    public boolean isSessionValid() {
        return mAccessToken != null
                && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public void authorize(Activity activity, DialogListener listener) {
        mAccessToken = mAppId + "-" + UUID.randomUUID();
        mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        values.putLong("access_expires", mAccessExpires);
        listener.onComplete(values);
    }

    /** Moves a valid session's expiry a full session ahead. */
    public boolean extendAccessTokenIfNeeded(Context context, Object serviceListener) {
        if (!isSessionValid()) {
            return false;
        }
        mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
        return true;
    }

    /**
     * Only clears the token and expiry and returns "true", unlike the SDK, which also asks
     * Facebook to expire the session and returns its reply.
     */
    public String logout(Context context) throws java.io.IOException {
        mAccessToken = null;
        mAccessExpires = 0;
        return "true";
    }

    /** authorize completes at once, so no sign-in activity ever answers here. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public interface DialogListener {
        public void onComplete(Bundle values);

        public void onFacebookError(FacebookError e);

        public void onError(DialogError e);

        public void onCancel();
    }
}
