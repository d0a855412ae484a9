package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesClient: the callbacks of a client's
 * connection.
 */
public interface GooglePlayServicesClient {

    public interface ConnectionCallbacks {
        public void onConnected();

        public void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        public void onConnectionFailed(ConnectionResult result);
    }
}
