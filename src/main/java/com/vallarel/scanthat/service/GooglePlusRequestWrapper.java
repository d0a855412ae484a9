/*
 * Writes straight into the Bundle it was given, so every change shows in the same Bundle that
 * retrieveSource returns to the caller.
 */
package com.vallarel.scanthat.service;

import android.os.Bundle;

/**
 * Reads and writes the fields of a Google+ event Bundle.
 */
public class GooglePlusRequestWrapper {

    private static final String ERROR_CODE = "errorCode";
    private static final String REQUEST_CODE = "requestCode";

    private Bundle mSource;

    public GooglePlusRequestWrapper(Bundle source) {
        mSource = source;
    }

    public void addLabel(String key, String value) {
        mSource.putString(key, value);
    }

    public void setErrorCode(int errorCode) {
        mSource.putInt(ERROR_CODE, errorCode);
    }

    /**
     * Returns 0 when no error code was set, because Bundle.getInt gives 0 for a missing key.
     */
    public int getErrorCode() {
        return mSource.getInt(ERROR_CODE);
    }

    public void setRequestCode(int requestCode) {
        mSource.putInt(REQUEST_CODE, requestCode);
    }

    public Bundle retrieveSource() {
        return mSource;
    }
}
