package com.vallarel.scanthat.data;

/**
 * Implemented by stored records so callers can refer to them by their key.
 */
public interface DataWithId {

    /**
     * @return The ID of an element, usually the primary key for data storage
     */
    public int getId();
}
