/*
 * Keeps its open or closed state only in its visibility, VISIBLE meaning open and GONE closed, so
 * isOpen, open and animateToggle all read or set that one value.
 */
package com.vallarel.scanthat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The ribbon menu laid over the main screen's left edge. Its items are its children in the
 * layout; it starts closed (gone).
 */
public class RibbonMenuAttachView extends LinearLayout {

    private static final long ANIMATION_MILLIS = 200;

    public RibbonMenuAttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpen() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Opens at once with no animation.
     */
    public void open() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Slides the ribbon in when it is closed, and out when it is open.
     */
    public void animateToggle() {
        boolean opening = !isOpen();
        // X offsets are fractions of the view's own width: opening runs from -1 to 0, sliding in
        // from the left edge, and closing runs from 0 to -1, sliding back out; Y stays 0.
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, opening ? -1f : 0f,
                TranslateAnimation.RELATIVE_TO_SELF, opening ? 0f : -1f, 0, 0, 0, 0);
        slide.setDuration(ANIMATION_MILLIS);
        // Visibility is set before the slide starts, so isOpen already reports the new state while
        // the animation runs.
        setVisibility(opening ? View.VISIBLE : View.GONE);
        startAnimation(slide);
    }
}
