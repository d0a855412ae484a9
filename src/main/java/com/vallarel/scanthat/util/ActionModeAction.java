/*
 * Renaming a constant changes the string that receivers look for.
 */
package com.vallarel.scanthat.util;

/**
 * Actions of the contextual action bar; their names travel in Bundles.
 */
public enum ActionModeAction {
    DELETE,
    SHARE
}
