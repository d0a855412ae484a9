package com.vallarel.scanthat;

import android.os.Bundle;

import org.holoeverywhere.app.Activity;

/**
 * CommunicationActivity is a base class for Activities that need to
 * interface with an online service. It automatically creates and destroys
 * the {@link GooglePlusComm}, which in turn sends messages back to the activity
 * it communicates for.
 * 
 */
public abstract class CommunicationActivity extends Activity implements GooglePlusComm.OnGooglePlusEventListener{
	private GooglePlusComm mGooglePlusComm;

	public GooglePlusComm getGooglePlusComm() {
		return mGooglePlusComm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client reports every event back to this activity, so subclasses provide
		// onGooglePlusEvent.
		mGooglePlusComm = new GooglePlusComm(this);
		
		mGooglePlusComm.onActivityCreated();
	}

	@Override
	protected void onDestroy() {
		// Ends any pending or open connection before the activity is torn down.
		mGooglePlusComm.onActivityDestroyed();
		
		super.onDestroy();
	}
}
