package com.vallarel.scanthat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallarel.scanthat.data.Scan;
import com.vallarel.scanthat.repository.ScanRepository;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising DATABASE_VERSION makes onUpgrade run on the next open, and that wipes every stored
     * scan.
     */
    private static final String DATABASE_NAME = "ScanThatDb";
    private static final int DATABASE_VERSION = 2;

    private Context mContext;
    private ScanRepository mScanRepository;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Each helper builds its own repository and passes itself in, so the repository shares
        // this helper's database.
        mScanRepository = new ScanRepository(this);
    }

    /* ========= DATABASE METHODS ========= */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables - DO NOT SKIP THIS. If you do, nothing will ever work. Ever.
        db.execSQL(Scan.CREATE_TABLE);
    }

    /**
     * The upgrade keeps no data: every scan row is deleted, whatever oldVersion and newVersion
     * are. Any new table needs its own DROP and CREATE added here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When database version increases, drop and rebuild entire database.
        // This will ensure all cached data is recreated everytime there is a change to data structure.

        // Drop all tables
        db.execSQL(Scan.DROP_TABLE);

        // Recreate tables
        db.execSQL(Scan.CREATE_TABLE);
    }

    /* ========= GETTERS ========= */

    public ScanRepository getScanRepository() {
        return mScanRepository;
    }

}
