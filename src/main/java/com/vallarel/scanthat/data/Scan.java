/*
 * Holds one scan record in memory and defines the SQLite table it maps to. DatabaseHelper runs
 * CREATE_TABLE when the database is first made and runs DROP_TABLE then CREATE_TABLE on a version
 * upgrade, so the table's rows are discarded whenever the schema version rises.
 */
package com.vallarel.scanthat.data;

public class Scan implements DataWithId {

    /* ==== DATABASE ==== */
    public static final String TABLE = "scans";
    /**
     * Uses the name Android cursor adapters look for as the row key.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE_URL = "imageUrl";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";
    public static final String COLUMN_CREATED_DATE = "createdDate";

    /**
     * Every column is NOT NULL, so inserting a null name, image URL, lat or lon fails; lat and lon
     * are TEXT to match their String fields, and the INTEGER date column holds the full long.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + "(" +
        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + // Unique id for each item
        COLUMN_NAME + " TEXT NOT NULL, " + // Name of item
        COLUMN_IMAGE_URL + " TEXT NOT NULL, " + // Image of item
        COLUMN_LAT + " TEXT NOT NULL, " + // Latitude coordinate of location
        COLUMN_LON + " TEXT NOT NULL, " + // Longitude coordinate of location
        COLUMN_CREATED_DATE + " INTEGER NOT NULL" + // Time the item was created

    ");";

    /**
     * IF EXISTS lets an upgrade run even when the table was never created.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + Scan.TABLE;

    /**
     * Has no setter, so a Scan keeps the id it was built with.
     */
    private int mId;
    private String mName;
    private String mImageUrl;
    private String mLat;
    private String mLon;
    private long mCreatedDate;

    public Scan(int id, String name, String imageUrl, String lat, String lon, long createdDate) {
        mId = id;
        mName = name;
        mImageUrl = imageUrl;
        mLat = lat;
        mLon = lon;
        mCreatedDate = createdDate;
    }

    /**
     * Implements DataWithId by returning the primary-key value.
     */
    public int getId() {
        return mId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setLat(String lat) {
        mLat = lat;
    }

    public String getLat() {
        return mLat;
    }

    public void setLon(String lon) {
        mLon = lon;
    }

    public String getLon() {
        return mLon;
    }

    public void setCreatedDate(long createdDate) {
        mCreatedDate = createdDate;
    }

    public long getCreatedDate() {
        return mCreatedDate;
    }
}
