package com.google.android.gms.plus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play services' PlusClient (Google+ sign-in is not rebuilt): connect signs
 * in plainly and reports on the main thread. It fails with SERVICE_MISSING while Google Play
 * services (com.google.android.gms) are not installed. The account picker is not rebuilt either:
 * the connect after clearDefaultAccount fails once with SIGN_IN_REQUIRED, and the next one signs
 * in again, as a picked account would.
 */
public class PlusClient {

    static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private boolean mDefaultAccountCleared;
    /** Counts connects and disconnects, so a disconnect drops a connect still under way. */
    private int mAttempt;

    private PlusClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListener = builder.mFailedListener;
    }

    public void connect() {
        final int attempt = ++mAttempt;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attempt != mAttempt) {
                    return;
                }
                try {
                    mContext.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    mFailedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
                    return;
                }
                if (mDefaultAccountCleared) {
                    mDefaultAccountCleared = false;
                    mFailedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
                    return;
                }
                mConnected = true;
                mCallbacks.onConnected();
            }
        });
    }

    public void disconnect() {
        mAttempt++;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void clearDefaultAccount() {
        mDefaultAccountCleared = true;
    }

    public interface OnAccessRevokedListener {
        public void onAccessRevoked(ConnectionResult result);
    }

    public static class Builder {

        private final Context mContext;
        private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
        private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder setVisibleActivities(String... activities) {
            // The activity types are ignored, unlike the Play services builder, which keeps them
            // for the client's app activity requests.
            return this;
        }

        public PlusClient build() {
            return new PlusClient(this);
        }
    }
}
