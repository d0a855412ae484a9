/*
 * A one-method callback that reports which list position was clicked.
 */
package com.vallarel.scanthat.interfaces;

/**
 * Told when a list row is clicked.
 */
public interface OnListElementClickedListener {
    public void onListElementClicked(int position);
}
