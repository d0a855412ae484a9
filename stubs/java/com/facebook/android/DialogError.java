package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's DialogError: the sign-in dialog failed.
 */
public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message, unlike the SDK's DialogError, which also takes an error code and failing
     * URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
