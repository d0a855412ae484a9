/*
 * A one-method callback; the implementer reads which action was chosen from the Bundle it
 * receives.
 */
package com.vallarel.scanthat.interfaces;

import android.os.Bundle;

/**
 * Receives the action picked in a contextual action bar; the Bundle names it under
 * "ActionModeAction".
 */
public interface OnActionModeResponseListener {
    public void onActionModeResponse(Bundle response);
}
