package com.vallarel.scanthat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.holoeverywhere.app.Activity;

public class TwitterAuthenticationActivity extends Activity {
	
	/**
	 * Lets the background tasks reach the live activity. It is set only between onStart and
	 * onStop, so a task that runs while the activity is stopped finds null and does nothing.
	 */
	private static TwitterAuthenticationActivity mContext;

	private static final String OAUTH_CONSUMER = "oAuthConsumer";
	
	private static final String OAUTH_PROVIDER = "oAuthProvider";
	
	private OAuthConsumer mConsumer;
	
	private OAuthProvider mProvider;

	private Uri mRequestedUri;
	
	private OAuthTaskType mRequestedTaskType;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mRequestedUri = intent.getData();
		
		// Only a callback URI with the configured scheme schedules the access-token step, and
		// onResume then runs it.
		if (mRequestedUri != null	&& mRequestedUri.getScheme().equals(getString(R.string.twitter_callback_scheme))) {	        
			mRequestedTaskType = OAuthTaskType.OAUTH_RETRIEVE_ACCESS_TOKEN_TASK;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every creation schedules a fresh request-token step, unless recreation restores a
		// provider that already asked for one.
		mRequestedTaskType = OAuthTaskType.OAUTH_REQUEST_TOKEN_TASK;
		if(savedInstanceState != null)
		{
			// Restored so the access-token step can use the same consumer and provider that
			// obtained the request token.
			mConsumer = (OAuthConsumer) savedInstanceState.getSerializable(OAUTH_CONSUMER);
			mProvider = (OAuthProvider) savedInstanceState.getSerializable(OAUTH_PROVIDER);
			if(mProvider != null)
				mRequestedTaskType = null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		mContext = this;
	}
	
	@Override
	protected void onStop() {
		mContext = null;
		
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(OAUTH_CONSUMER, mConsumer);
		outState.putSerializable(OAUTH_PROVIDER, mProvider);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reset to null after starting, so a repeated onResume does not run the same step twice.
		if(mRequestedTaskType != null)
		{
			switch(mRequestedTaskType)
			{
			case OAUTH_REQUEST_TOKEN_TASK: new OAuthRequestTokenTask().execute(); break;
			case OAUTH_RETRIEVE_ACCESS_TOKEN_TASK: new OAuthRetrieveAccessTokenTask().execute(mRequestedUri); break;
			}
			
			mRequestedTaskType = null;
		}
	}

	/* USED FOR HANDLING ASYNCHRONOUS CALLS */
	
	private static class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			// Retrieve the reference to the activitiy in order to be able to
			// start using the class
			TwitterAuthenticationActivity context = mContext;
			if (context != null) {
				/* Request token from Twitter */
				try {
					context.mConsumer = new CommonsHttpOAuthConsumer(
							context.getString(R.string.twitter_consumer_key),
							context.getString(R.string.twitter_consumer_secret));
					context.mProvider = new CommonsHttpOAuthProvider(
							context.getString(R.string.twitter_request_token_url),
							context.getString(R.string.twitter_access_token_url),
							context.getString(R.string.twitter_authorize_url));
					
					String authUrl = context.mProvider.retrieveRequestToken(context.mConsumer,
									context.getString(R.string.twitter_callback_url));

					/*
					 * Open the authorization URL in the browser; the callback
					 * comes back to this activity through onNewIntent.
					 */
					final Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(authUrl))
							.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_FROM_BACKGROUND);
				
					context.startActivity(intent);

				} catch (OAuthMessageSignerException e) {
					// Failures are only logged. The activity stays open with no result and no
					// browser page.
					e.printStackTrace();
				} catch (OAuthNotAuthorizedException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}
	
	private static class OAuthRetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {
		@Override
		protected Void doInBackground(Uri... params) {

			// Retrieve the reference to the activitiy in order to be able to
			// start using the class
			TwitterAuthenticationActivity context = mContext;
			if (context != null) {
				/* Handle the returned data */
				String oAuthVerifier = params[0].getQueryParameter("oauth_verifier");
				
				try {
					// The verifier comes from the callback URI. mConsumer and mProvider must still
					// hold the objects from the request-token step.
					context.mProvider.retrieveAccessToken(context.mConsumer, oAuthVerifier);

					String token = context.mConsumer.getToken();
					String tokenSecret = context.mConsumer.getTokenSecret();

					// Store the tokens for future reuse.
					// Preferences file named "1". The empty-string defaults make the first
					// successful login always write the tokens.
					SharedPreferences sharedPref = context.getSharedPreferences(String.valueOf(1), MODE_PRIVATE);
					
					String prevToken = sharedPref.getString(context.getString(R.string.prefkey_twitter_oauth_access_token), "");
					String prevTokenSecret = sharedPref.getString(context.getString(R.string.prefkey_twitter_oauth_access_token_secret), "");
					
					if(!prevToken.equals(token) || !prevTokenSecret.equals(tokenSecret)) { // Only save tokens that differ from the stored ones
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString(context.getString(R.string.prefkey_twitter_oauth_access_token), token);
						editor.putString(context.getString(R.string.prefkey_twitter_oauth_access_token_secret), tokenSecret);
						editor.commit();
						
						context.mConsumer.setTokenWithSecret(token, tokenSecret);
					}
					
					// Important: Tell the observing activity that we finished
					context.setResult(RESULT_OK);
					// Reached only on success. Any exception above leaves the activity open with
					// no result set.
					context.finish();
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}
	
	/**
	 * Which OAuth step onResume should start next; null means none.
	 */
	private enum OAuthTaskType {
		OAUTH_REQUEST_TOKEN_TASK,
		OAUTH_RETRIEVE_ACCESS_TOKEN_TASK;
	}
}
