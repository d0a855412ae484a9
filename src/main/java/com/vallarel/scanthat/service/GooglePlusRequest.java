/*
 * Three event kinds that a Google+ event Bundle can carry by name.
 */
package com.vallarel.scanthat.service;

/**
 * Google+ events; the name travels in the event Bundle under this class's name.
 */
public enum GooglePlusRequest {
    CONNECTED,
    DISCONNECTED,
    ERROR
}
