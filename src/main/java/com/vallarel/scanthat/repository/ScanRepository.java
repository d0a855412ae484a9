/*
 * Converts between rows of the scan table and Scan objects through the DatabaseHelper it is given,
 * asking it for the readable or writable database on each call rather than holding one. getScans
 * reads the whole table in one sorted query, saveScan inserts one row, and deleteScans removes
 * rows one id at a time.
 */
package com.vallarel.scanthat.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallarel.scanthat.data.Scan;
import com.vallarel.scanthat.database.CursorWrapper;
import com.vallarel.scanthat.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores and reads scans in the database of the helper that built it.
 */
public class ScanRepository {

    private DatabaseHelper mDatabaseHelper;

    public ScanRepository(DatabaseHelper databaseHelper) {
        mDatabaseHelper = databaseHelper;
    }

    /**
     * @return every stored scan, newest first.
     */
    public List<Scan> getScans() {
        List<Scan> scans = new ArrayList<Scan>();
        // Sorting by id after the date breaks ties, so two scans with the same created date come
        // back with the higher id first.
        Cursor cursor = mDatabaseHelper.getReadableDatabase().query(Scan.TABLE, null, null, null,
                null, null, Scan.COLUMN_CREATED_DATE + " DESC, " + Scan.COLUMN_ID + " DESC");
        try {
            CursorWrapper row = new CursorWrapper(cursor);
            // Each row's columns are read only after moveToNext has positioned the cursor on it;
            // an empty table ends the loop at once and an empty list is returned.
            while (cursor.moveToNext()) {
                scans.add(new Scan(row.getInt(Scan.COLUMN_ID), row.getString(Scan.COLUMN_NAME),
                        row.getString(Scan.COLUMN_IMAGE_URL), row.getString(Scan.COLUMN_LAT),
                        row.getString(Scan.COLUMN_LON), row.getLong(Scan.COLUMN_CREATED_DATE)));
            }
        } finally {
            // Closing in finally releases the cursor even when building a Scan from a row throws.
            cursor.close();
        }
        return scans;
    }

    /**
     * Stores the scan; its id is ignored, the database assigns one.
     *
     * @return the new row's id
     */
    public long saveScan(Scan scan) {
        ContentValues values = new ContentValues();
        values.put(Scan.COLUMN_NAME, scan.getName());
        values.put(Scan.COLUMN_IMAGE_URL, scan.getImageUrl());
        values.put(Scan.COLUMN_LAT, scan.getLat());
        values.put(Scan.COLUMN_LON, scan.getLon());
        values.put(Scan.COLUMN_CREATED_DATE, scan.getCreatedDate());
        // SQLiteDatabase.insert returns -1 instead of throwing when the row can't be stored, so
        // callers see -1 on failure.
        return mDatabaseHelper.getWritableDatabase().insert(Scan.TABLE, null, values);
    }

    public void deleteScans(long[] ids) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Each id runs its own DELETE; an id with no matching row deletes nothing, and an empty
        // array touches nothing.
        for (long id : ids) {
            db.delete(Scan.TABLE, Scan.COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
        }
    }
}
