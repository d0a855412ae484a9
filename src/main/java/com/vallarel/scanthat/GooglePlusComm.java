/*
 * Wraps a Google+ PlusClient for one activity, tracks whether a sign-in is pending, and turns
 * client callbacks into event Bundles sent to that activity. The activity must implement
 * OnGooglePlusEventListener. A pending sign-in is marked by mCurrentRequestCode 12, and -1 means
 * none is pending. Failures are stored in mLastResult and are resolved only while a sign-in is
 * pending, either by asking the activity to show an error dialog or by starting the failure's
 * resolution. Answers come back through handleActivityResponse, which reconnects on RESULT_OK.
 */
package com.vallarel.scanthat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.vallarel.scanthat.service.GooglePlusRequest;
import com.vallarel.scanthat.service.GooglePlusRequestWrapper;

public class GooglePlusComm implements GooglePlayServicesClient.OnConnectionFailedListener,
		GooglePlayServicesClient.ConnectionCallbacks, PlusClient.OnAccessRevokedListener {

	/** The activity that creates this Google Plus client */
	private Activity mActivityCallback;

	private PlusClient mGooglePlus;
	/**
	 * Set alongside most connect() calls and cleared by onConnected, onDisconnected and
	 * onConnectionFailed; together with isConnected() it stops signIn from connecting twice.
	 */
	private boolean mConnecting;
	/**
	 * -1 when no sign-in is pending, 12 once signIn runs; resolutions are started with this code
	 * so their answer can be matched in handleActivityResponse.
	 */
	private int mCurrentRequestCode;
	/**
	 * Latest connection failure, kept so a later signIn can resolve it at once; set to null after
	 * a successful resolution and to the success result after connecting.
	 */
	private ConnectionResult mLastResult;

	/**
	 * After connecting, a later resolveLastResult on this value finds neither a recoverable error
	 * nor a resolution, so it does nothing.
	 */
	private static final ConnectionResult CONNECTION_RESULT_SUCCESS = new ConnectionResult(ConnectionResult.SUCCESS, null);

	public GooglePlusComm(Activity activityCallback) {
		mActivityCallback = activityCallback;
		// Build the PlusClient with the AddActivity type as visible activity.
		PlusClient.Builder builder = new PlusClient.Builder(mActivityCallback, this, this);
		builder.setVisibleActivities("http://schemas.google.com/AddActivity");
		mGooglePlus = builder.build();
	}
	
	public PlusClient retrieveClient() {
		return mGooglePlus;
	}
	
	public void onActivityCreated() {
		
	}
	
	public void onActivityDestroyed() {
		if(mConnecting || mGooglePlus.isConnected())
			mGooglePlus.disconnect();
	}
	
	@Override
	public void onAccessRevoked(ConnectionResult result) {
		// No sign-in is pending during this reconnect, so a failure from it is only stored.
		mCurrentRequestCode = -1;
		mGooglePlus.connect();
	}

	@Override
	public void onConnected() {
		mLastResult = CONNECTION_RESULT_SUCCESS;
		mCurrentRequestCode = -1;
		mConnecting = false;
		// The event Bundle maps the GooglePlusRequest class name to the event's enum name; the
		// cast below fails unless the activity implements the listener.
		GooglePlusRequestWrapper wrapper = new GooglePlusRequestWrapper(new Bundle());
		wrapper.addLabel(GooglePlusRequest.class.getName(), GooglePlusRequest.CONNECTED.name());
		((OnGooglePlusEventListener)mActivityCallback).onGooglePlusEvent(wrapper.retrieveSource());
	}

	@Override
	public void onDisconnected() {
		mConnecting = false;
		GooglePlusRequestWrapper wrapper = new GooglePlusRequestWrapper(new Bundle());
		wrapper.addLabel(GooglePlusRequest.class.getName(), GooglePlusRequest.DISCONNECTED.name());
		((OnGooglePlusEventListener)mActivityCallback).onGooglePlusEvent(wrapper.retrieveSource());		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mConnecting = false;
		mLastResult = result;
		// Failures from background connects, such as the one in signOut, are only stored; a later
		// signIn resolves them.
		if (mCurrentRequestCode != -1) {
			resolveLastResult(result);
		}
	}

	private void resolveLastResult(ConnectionResult result) {
		if (mCurrentRequestCode != -1) {
			if (GooglePlayServicesUtil.isUserRecoverableError(result.getErrorCode())) {
				// Let the activity show the error dialog
				GooglePlusRequestWrapper wrapper = new GooglePlusRequestWrapper(new Bundle());
				wrapper.addLabel(GooglePlusRequest.class.getName(), GooglePlusRequest.ERROR.name());
				wrapper.setErrorCode(result.getErrorCode());
				// The activity shows the error dialog with request code 11; isGooglePlusResponse
				// accepts 11 so the answer is routed back here, and handleActivityResponse takes it
				// as the pending sign-in's answer.
				wrapper.setRequestCode(11);
				((OnGooglePlusEventListener)mActivityCallback).onGooglePlusEvent(wrapper.retrieveSource());
				return;
			} else if (result.hasResolution()) {
				try {
					// Example: a failure arrives while signIn has set code 12, so the resolution
					// starts with 12, and its answer matches requestCode == mCurrentRequestCode in
					// handleActivityResponse.
					result.startResolutionForResult(mActivityCallback, mCurrentRequestCode);
				} catch (IntentSender.SendIntentException e) {
					// The intent was canceled before it was sent. Return to the
					// default state and attempt to connect to get an updated
					// ConnectionResult.
					mGooglePlus.connect();
					mConnecting = true;
				}
			}
		}
	}
	
	
	public void signIn() {
		if (!mConnecting && !mGooglePlus.isConnected()) {
			mGooglePlus.connect();
			mConnecting = true;
			mCurrentRequestCode = 12;
			// Replays a failure already seen without waiting for the new connect to fail again.
			if (mLastResult != null) {
				resolveLastResult(mLastResult);
			}
		}
		else
		{
			// Drop the current or pending connection and start over
			mGooglePlus.disconnect();
			mConnecting = false;
			signIn();
		}
	}
	
	public void signOut() {
		mGooglePlus.clearDefaultAccount();
		mGooglePlus.disconnect();
		mCurrentRequestCode = -1;
		// The reconnect runs with no sign-in pending, so any failure it reports is stored and not
		// resolved.
		mGooglePlus.connect();
		GooglePlusRequestWrapper wrapper = new GooglePlusRequestWrapper(new Bundle());
		wrapper.addLabel(GooglePlusRequest.class.getName(), GooglePlusRequest.DISCONNECTED.name());
		((OnGooglePlusEventListener)mActivityCallback).onGooglePlusEvent(wrapper.retrieveSource());		
	}
	
	public boolean isSignedIn() {
		// A connection still in progress counts as signed in.
		return mConnecting || mGooglePlus.isConnected();
	}
	
	public void handleActivityResponse(int requestCode, int resultCode, Intent data)
	{
		// Accepts the resolution's own code or the error dialog's 11, but only while a sign-in is
		// pending.
		if(requestCode == mCurrentRequestCode || (requestCode == 11 && mCurrentRequestCode != -1)) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					// Clearing the stored failure keeps the next signIn from replaying an error
					// that is already resolved.
					mLastResult = null;
					mGooglePlus.connect();
					mConnecting = true;
					break;
				case Activity.RESULT_CANCELED:
					// Cancelling ends the pending sign-in, so later failures are only stored.
					mCurrentRequestCode = -1;
					break;
				default: break;
			}
		}
	}
	
	/**
	 * Returns true for every request code this class uses: 11, 12 and -1, plus 10.
	 */
	public boolean isGooglePlusResponse(int requestCode) {
		boolean isOfCorrectType = false;
		switch(requestCode)
		{
		case 10:
		case 11:
		case 12:
		case -1:
			isOfCorrectType = true; break;
		}
		
		return isOfCorrectType;
	}

	public interface OnGooglePlusEventListener {
		public void onGooglePlusEvent(Bundle source);
	}
}
