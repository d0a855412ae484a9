/*
 * Holds process-wide singletons behind static getters, each created on its first call. The
 * database helper and Twitter client use the instance stored in onCreate, so they need the
 * application to be created first.
 */
package com.vallarel.scanthat;

import com.facebook.android.Facebook;
import com.vallarel.scanthat.database.DatabaseHelper;

import org.holoeverywhere.app.Application;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

public class ScanThatApp extends Application {

	public static final String SCAN_THAT = "ScanThat";
	private static ScanThatApp sInstance;
	private static DatabaseHelper mDbHelper;
	private static Facebook mFacebook;
	private static Twitter mTwitter;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}
	
	public static ScanThatApp getInstance() {
		return sInstance;
	}
	
	public static DatabaseHelper getDatabaseHelper() {
		if(mDbHelper == null)
			mDbHelper = new DatabaseHelper(ScanThatApp.getInstance());
		
		return mDbHelper;
	}
	
	public static Facebook getFacebook() {
		if(mFacebook == null) {
			mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		}
		
		return mFacebook;
	}
	
	public static Twitter getTwitter() {
		if(mTwitter == null) {
			mTwitter = TwitterFactory.getSingleton();
			// Consumer credentials are set only once, on the call that first fetches the shared
			// instance.
			mTwitter.setOAuthConsumer(getInstance().getString(R.string.twitter_consumer_key), getInstance().getString(R.string.twitter_consumer_secret));
		}
		
		return mTwitter;
	}
}
