package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' PlusShare: builds the share intent for the Google+ app.
 */
public class PlusShare {

    public static final String EXTRA_CALL_TO_ACTION = "callToAction";
    public static final String EXTRA_CONTENT_URL = "contentUrl";
    public static final String EXTRA_CONTENT_DEEP_LINK_ID = "contentDeepLinkId";

    public static class Builder {

        private final Intent mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        private final ArrayList<Uri> mStreams = new ArrayList<Uri>();

        /**
         * This stub ignores both arguments and always builds ACTION_SEND_MULTIPLE with an image
         * type, whereas the library's builder starts from a single ACTION_SEND.
         */
        public Builder(Activity activity, PlusClient plusClient) {
            mIntent.setPackage(GooglePlusUtil.GOOGLE_PLUS_PACKAGE);
            mIntent.setType("image/*");
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            Bundle callToAction = new Bundle();
            callToAction.putString("label", label);
            callToAction.putParcelable("uri", uri);
            callToAction.putString("deepLinkId", deepLinkId);
            mIntent.putExtra(EXTRA_CALL_TO_ACTION, callToAction);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mIntent.putExtra(EXTRA_CONTENT_URL, uri);
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId) {
            mIntent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        public Builder addStream(Uri uri) {
            mStreams.add(uri);
            return this;
        }

        public Intent getIntent() {
            return new Intent(mIntent).putParcelableArrayListExtra(Intent.EXTRA_STREAM, mStreams);
        }
    }
}
