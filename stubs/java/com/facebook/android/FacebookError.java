package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's FacebookError: an error a Facebook request answered.
 */
public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message, unlike the SDK's FacebookError, which can also carry an error type and code.
     */
    public FacebookError(String message) {
        super(message);
    }
}
