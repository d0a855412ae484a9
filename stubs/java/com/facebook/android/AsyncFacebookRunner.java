package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AsyncFacebookRunner (Facebook is not reachable here): it serves
 * photo uploads on a background thread and keeps each one (its parameters: the photo's bytes and
 * the caption) in UPLOADS.
 */
public class AsyncFacebookRunner {

    public static final List<Bundle> UPLOADS = Collections.synchronizedList(new ArrayList<Bundle>());

    private Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        // Answered in this process, and only photo POSTs succeed, with the upload count as id,
        // unlike the SDK's runner, which sends the request to the Graph API and passes on its
        // reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] photo = parameters.getByteArray("photo");
                if (!mFacebook.isSessionValid()) {
                    listener.onFacebookError(new FacebookError("Invalid session"), state);
                } else if (!"POST".equals(httpMethod) || !graphPath.endsWith("/photos")) {
                    listener.onFacebookError(new FacebookError("Unsupported request "
                            + httpMethod + " " + graphPath), state);
                } else if (photo == null || photo.length == 0) {
                    listener.onFacebookError(new FacebookError("No photo was uploaded"), state);
                } else {
                    int id;
                    synchronized (UPLOADS) {
                        UPLOADS.add(new Bundle(parameters));
                        id = UPLOADS.size();
                    }
                    listener.onComplete("{\"id\":\"" + id + "\"}", state);
                }
            }
        }).start();
    }

    public interface RequestListener {
        public void onComplete(String response, Object state);

        public void onIOException(IOException e, Object state);

        public void onFileNotFoundException(FileNotFoundException e, Object state);

        public void onMalformedURLException(MalformedURLException e, Object state);

        public void onFacebookError(FacebookError e, Object state);
    }
}
