/*
 * Renaming a constant changes the strings listeners compare against, such as "OK" and "CANCEL".
 */
package com.vallarel.scanthat.util;

/**
 * Buttons a dialog reports; their names travel in Bundles.
 */
public enum DialogAction {
    OK,
    CANCEL
}
