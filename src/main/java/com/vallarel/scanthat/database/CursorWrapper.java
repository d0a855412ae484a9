package com.vallarel.scanthat.database;

import android.database.Cursor;

/**
 * Reads a column by its name instead of its index, so the order of the query's projection does not
 * matter.
 */
public class CursorWrapper {

    private Cursor mCursor;

    public CursorWrapper(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * @return the value of the integer column with the given name.
     */
    public int getInt(String columnName) {
        // columnName must be in the cursor's projection, because getColumnIndex returns -1 for a
        // missing name. The cursor must also already be on a row.
        int columnIndex = mCursor.getColumnIndex(columnName);
        return mCursor.getInt(columnIndex);
    }

    /**
     * @return the value of the string column with the given name.
     */
    public String getString(String columnName) {
        int columnIndex = mCursor.getColumnIndex(columnName);
        return mCursor.getString(columnIndex);
    }

    /**
     * @return the value of the long column with the given name.
     */
    public long getLong(String columnName) {
        int columnIndex = mCursor.getColumnIndex(columnName);
        return mCursor.getLong(columnIndex);
    }
}
