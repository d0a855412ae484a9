package com.vallarel.scanthat.facebook.listeners;

import com.facebook.android.AsyncFacebookRunner;

/**
 * A RequestListener that launches a dialog when it is performing a request.
 *
 */
public interface LoadingDialogRequestListener extends AsyncFacebookRunner.RequestListener {

    /**
     * Called so the implementer can show its loading dialog while the request runs.
     */
    public void onLaunchLoadingDialog();
}
