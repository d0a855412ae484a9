/*
 * A one-method callback that reports a row's position in the list.
 */
package com.vallarel.scanthat.interfaces;

/**
 * Told when the check box of a list row is clicked.
 */
public interface OnListElementCheckedListener {
    public void onListElementChecked(int position);
}
