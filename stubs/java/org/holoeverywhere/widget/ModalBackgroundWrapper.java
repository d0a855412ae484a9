package org.holoeverywhere.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for HoloEverywhere's ModalBackgroundWrapper, which HoloEverywhere 1.6.8 (the newest
 * served) lacks: a layout that wraps one list row.
 */
public class ModalBackgroundWrapper extends FrameLayout {

    public ModalBackgroundWrapper(Context context) {
        super(context);
    }
}
