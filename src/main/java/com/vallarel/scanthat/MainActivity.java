/*
 * Hosts the scan list and shares checked scans to Facebook, Twitter and Google+. The list runs in
 * multi-select mode, and onActionModeResponse sends the checked scans to a share flow or to the
 * delete dialog. Slow work runs in AsyncTasks or Facebook's async runner, and UI changes go back
 * through mHandler as messages keyed by arg1. The static mContext is set in onStart and cleared in
 * onStop, and the handler and tasks skip their work while it is null. Later results come back
 * through onActivityResult and onDialogResponse, and the adapter cache is cleared after every
 * result.
 */
package com.vallarel.scanthat;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusShare;
import com.google.zxing.client.android.CaptureActivity;
import com.vallarel.scanthat.actionmode.MainScanActionMode;
import com.vallarel.scanthat.actionprovider.ShareScansActionProvider;
import com.vallarel.scanthat.adapter.ScansListAdapter;
import com.vallarel.scanthat.data.Scan;
import com.vallarel.scanthat.facebook.listeners.LoadingDialogRequestListener;
import com.vallarel.scanthat.fragment.AlertDialogFragment;
import com.vallarel.scanthat.fragment.GoogleAlertDialogFragment;
import com.vallarel.scanthat.fragment.LoadingDialogFragment;
import com.vallarel.scanthat.fragment.PromptDialogFragment;
import com.vallarel.scanthat.interfaces.OnActionModeResponseListener;
import com.vallarel.scanthat.interfaces.OnDialogResponseListener;
import com.vallarel.scanthat.interfaces.OnListElementCheckedListener;
import com.vallarel.scanthat.interfaces.OnListElementClickedListener;
import com.vallarel.scanthat.prefs.CustomizeActivity;
import com.vallarel.scanthat.service.GooglePlusRequest;
import com.vallarel.scanthat.service.GooglePlusRequestWrapper;
import com.vallarel.scanthat.ui.interfaces.IMainActivity;
import com.vallarel.scanthat.util.ActionModeAction;
import com.vallarel.scanthat.util.DialogAction;
import com.vallarel.scanthat.util.ImageUtils;
import com.vallarel.scanthat.view.RibbonMenuAttachView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * The Class MainActivity is the main activity in the app. 
 */
public class MainActivity extends CommunicationActivity 
	implements LoadingDialogRequestListener,
			   OnDialogResponseListener,
			   OnListElementCheckedListener,
			   OnListElementClickedListener,
			   OnActionModeResponseListener {
	
	/** The Constant RIBBON_MENU_OPEN_STATE. */
	private static final String RIBBON_MENU_OPEN_STATE = "RibbonMenuOpenState";
	
	/** The Constant SCAN_ACTIVITY_RESULT. */
	private static final int SCAN_ACTIVITY_RESULT = 0;

	/** The mContext. */
    private static MainActivity mContext = null;

	/** The empty view of the list. */
	private LinearLayout mEmptyView;

	/** The scans list adapter. */
	private ScansListAdapter mScansListAdapter;
	
	/** The Ui command manager. */
	private IMainActivity mUiCommandManager;
	
	/** The Ribbon menu attach view. */
	private RibbonMenuAttachView mRibbonMenuAttachView;

	/** The List view. */
	private ListView mListView;
    
    /** The mHandler. */
    private Handler mHandler = new Handler(new Handler.Callback() {

		/**
		 * Handle Handler messages
		 */
		@Override
		public boolean handleMessage(Message msg) {
			// Messages that arrive while the activity is stopped are dropped, so a loading dialog
			// shown or dismissed in that window is not replayed.
			if (mContext != null) {
	    		// arg1 chooses the command: 0 shows the loading dialog, 1 dismisses one dialog
	    		// with that tag, and the Facebook icon id refreshes the ribbon item. Any other
	    		// value is ignored.
	    		switch(msg.arg1) {
	    		case 0:
	    			DialogFragment dialogFragment = new LoadingDialogFragment();
	    			dialogFragment.show(mContext.getSupportFragmentManager(), "LoadingDialog");
	    			// Added now, so that a dismiss already queued behind this message finds it.
	    			mContext.getSupportFragmentManager().executePendingTransactions();
	    			break;
	    		case 1:
	    			// Each Facebook upload shows its own dialog under the same tag, so each
	    			// dismiss removes only the first one found. Three uploads therefore need three
	    			// dismiss messages.
	    			dialogFragment = (DialogFragment) mContext.getSupportFragmentManager()
	    															  .findFragmentByTag("LoadingDialog");
	    			if (dialogFragment != null) {
		    			dialogFragment.dismiss();		    				
		    			// Removed now, so that the next dismiss finds the next dialog.
		    			mContext.getSupportFragmentManager().executePendingTransactions();
	    			}
	    			break;
	    		case R.id.main_update_facebook_icon:
	    			updateFacebookItem();
	    			break;
	    		}
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
    });

    
    @Override
    public void onActionModeResponse(Bundle response) {
    	// The action is stored as an enum name. valueOf throws IllegalArgumentException for a name
    	// that is not an ActionModeAction.
    	String action = response.getString("ActionModeAction");
    	switch (ActionModeAction.valueOf(action)) {
    	case DELETE:
    		showDeleteDialog();
    		break;
    	case SHARE:
    		ShareScansActionProvider.ShareServiceType shareType = ShareScansActionProvider.ShareServiceType
    				.valueOf(response.getString(ShareScansActionProvider.SHARE_PROVIDER));
    		switch (shareType) {
    		case FACEBOOK:
    			shareToFacebook();
    			break;
    		case TWITTER:
    			// The Twitter credentials are kept in a preferences file named "1", the same file
    			// shareToTwitter reads.
    			SharedPreferences twitterPrefs = getSharedPreferences(
    					String.valueOf(1), MODE_PRIVATE);
    			String accessToken = twitterPrefs.getString(
    							getString(R.string.prefkey_twitter_oauth_access_token), null);
    			// A stored token means the user is already authorised, so the post starts at once.
    			// Otherwise the authentication screen opens with request code 1, and
    			// onActivityResult starts the post when it returns RESULT_OK.
    			if (accessToken != null) {
    				new TwitterPostTask().execute();
    			} else {
    				startActivityForResult(
    					new Intent(this, TwitterAuthenticationActivity.class), 1);
    			}
    			break;
    		case GOOGLE_PLUS:
    			// Nothing happens unless the user is already signed in to Google+; sign-in goes
    			// through the ribbon menu.
    			if (getGooglePlusComm().isSignedIn()) {
    				int errorCode = GooglePlusUtil.checkGooglePlusApp(this);
    				if (errorCode == ConnectionResult.SUCCESS) {
    					// Request code 10 is the share dialog and 11 the error dialog's recovery.
    					// Both are expected to be recognised by isGooglePlusResponse in
    					// onActivityResult.
    					startActivityForResult(prepareGooglePlusShareIntent(getGooglePlusComm()), 
    													10);
    				} else {
    					mUiCommandManager.showGoogleAlert(FragmentId.ALERT_GOOGLE_PLUS, errorCode, 
    													11);
    				}
    			}
    			break;
    		default:
    			break;
    		}
    		break;
    	default: 
    		break;
    	}
    }
    
    /**
     * Inject ui command manager.
     *
     * @param uiCommandManager the ui command manager
     */
    public void injectUiCommandManager(IMainActivity uiCommandManager) {
    	this.mUiCommandManager = uiCommandManager;
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle icicle) {
        // initUi must run before init: setupList needs mEmptyView, and prepareRibbonMenu looks up
        // the Facebook item, which only exists once the layout is set.
        super.onCreate(icicle);
        initUi();
        init();
        if (icicle != null) {
            // Runs after the views exist so that the saved ribbon state can reopen the ribbon
            // view.
            restorePreviousState(icicle);
        }
	}
	
	private Intent prepareGooglePlusShareIntent(GooglePlusComm googlePlus) {
		// The same suffix is added to the call-to-action URL and to the deep link id, so both
		// point at the view action.
		String action = "/?view=true";
		Uri callToActionUri = Uri
				.parse(getString(R.string.google_plus_deep_link_url) + action);
		String callToActionId = getString(R.string.google_plus_deep_link_id)
				+ action;
		PlusShare.Builder builder = new PlusShare.Builder(this, googlePlus.retrieveClient());
		builder.addCallToAction("VIEW_ITEM",
				callToActionUri, callToActionId);
		builder.setContentUrl(Uri
				.parse(getString(R.string.google_plus_deep_link_url)));
		builder.setContentDeepLinkId(getString(R.string.google_plus_deep_link_id));

		List<Scan> scans = getCheckedScans();
		for (Scan scan : scans) {
			Uri fileUri = Uri.parse("file://" + scan.getImageUrl());
			builder.addStream(fileUri);
		}
		return builder.getIntent();
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.vallarel.scanthat.interfaces.OnDialogResponseListener#onDialogResponse(android.content.DialogInterface, java.lang.String, android.os.Bundle)
	 */
	@Override
	public void onDialogResponse(DialogInterface dialog, String dialogId, Bundle response) {
    	// The dialog id is the fragment tag, which comes from a DialogId name. Every path below
    	// pops the back stack once.
    	switch (DialogId.valueOf(dialogId)) {
    	case DELETE_FLOW_ITEM_DIALOG:
    		String action = response.getString("DialogAction");
    		switch (DialogAction.valueOf(action)) {
    		case OK:
    			// Uses the list's stable item ids of the checked rows, not their positions, so the
    			// right database rows are deleted.
    			long[] ids = mListView.getCheckedItemIds();
    			ScanThatApp.getDatabaseHelper().getScanRepository().deleteScans(ids);
    			((ScansListAdapter)mListView.getAdapterSource()).clearCache();
    			this.getSupportFragmentManager().popBackStack();
    			return;
    		default:
    			this.getSupportFragmentManager().popBackStack();
    			return;
    		}
    	case TWITTER_PIN_DIALOG:
    		// Every reply to the PIN dialog, including OK, only closes it.
    		action = response.getString("DialogAction");
    		switch(DialogAction.valueOf(action)) {
    		default:
    			this.getSupportFragmentManager().popBackStack();
    			return;
    		}
    	default:
    		break;
    	}
		this.getSupportFragmentManager().popBackStack();
	}

	/* (non-Javadoc)
	 * @see com.vallarel.scanthat.facebook.listeners.LoadingDialogRequestListener#onLaunchLoadingDialog()
	 */
	@Override
	public void onLaunchLoadingDialog() {
		// The show goes through mHandler so that this method can be called from any thread; the
		// fragment transaction then runs on the handler's thread.
		Message msg = new Message();
		msg.arg1 = 0; 
		mHandler.sendMessage(msg);
	}

	/* (non-Javadoc)
	 * @see com.vallarel.scanthat.interfaces.OnListElementCheckedListener#onListElementChecked(int)
	 */
	@Override
	public void onListElementChecked(int position) {
		// Inverts the current checked state, so a second call on the same row unchecks it.
		boolean oldState = mListView.isItemChecked(position);
		mListView.setItemChecked(position, !oldState);
	}
	
	/* (non-Javadoc)
	 * @see com.vallarel.scanthat.interfaces.OnListElementClickedListener#onListElementClicked(int)
	 */
	@Override
	public void onListElementClicked(int position) {
		Intent intent = new Intent(this, LocationActivity.class);
		// LocationActivity receives the scan's coordinates under the keys "lat" and "lon".
		// They are int microdegrees, -1 each when the scan has no place.
		Scan scan = mScansListAdapter.getItem(position);
		// Both coordinates must be non-empty; if only one is present, both extras are -1. For
		// example, lat "45500000" and lon "" give -1 and -1. A non-numeric value makes parseInt
		// throw NumberFormatException.
		boolean hasPlace = !scan.getLat().equals("") && !scan.getLon().equals("");
		intent.putExtra("lat", hasPlace ? Integer.parseInt(scan.getLat()) : -1);
		intent.putExtra("lon", hasPlace ? Integer.parseInt(scan.getLon()) : -1);
        startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()) {
	    	case android.R.id.home:
	    		// The home button toggles the ribbon menu rather than navigating up, because
	    		// setupActionBar enables it.
	    		mRibbonMenuAttachView.animateToggle();
	    		result = true;
	    		break;
	    	case R.id.scanButton:
	    		Intent scanIntent = new Intent(this, CaptureActivity.class);
	    		// The scanner result comes back to onActivityResult under request code 0, where
	    		// the adapter cache is cleared so a new scan shows up.
	    		startActivityForResult(scanIntent, SCAN_ACTIVITY_RESULT);
	    		result = true;
	    		break;
	    	case R.id.prefsButton:
	    		Intent prefsIntent = new Intent(this, CustomizeActivity.class);
	    		startActivity(prefsIntent);
	    		result = true;
	    		break;
	    	case R.id.facebookLogoutButton:
	    		try {
					// Logout also clears the token and expiry in the SCAN_THAT preferences.
					// Otherwise FacebookLoginTask and shareToFacebook would restore the old
					// session from them.
					ScanThatApp.getFacebook().logout(getApplicationContext());
		    		SharedPreferences prefs = mContext.getSharedPreferences(ScanThatApp.SCAN_THAT, MODE_PRIVATE);
		    		SharedPreferences.Editor editor = prefs.edit();
		    		editor.putString("access_token", null);
		    		editor.putLong("access_expires", 0L);
		    		editor.commit();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		result = true;
	    		break;
	    	default:
	    		result = super.onOptionsItemSelected(item);
	    		break;
		}
		return result;
	}

	/**
	 * Update the menu depending on the authentication status of the Facebook user
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// make sure the Facebook session is still valid and update the menu accordingly
		if (ScanThatApp.getFacebook().isSessionValid()) {
			// The logout item is visible only while the Facebook session is valid, checked each
			// time the menu is prepared.
			menu.findItem(R.id.facebookLogoutButton).setVisible(true);
		} else {
			menu.findItem(R.id.facebookLogoutButton).setVisible(false);
		}
		return true;
	}

	/**
	 * Handles a click on an item of the ribbon menu.
	 *
	 * @param menuItem the clicked menu item
	 */
	public void onRibbonMenuItemClick(View menuItem) {
		switch (menuItem.getId()) {
			case R.id.facebook:
				// The task both logs in and logs out, depending on whether the current session is
				// valid.
				new FacebookLoginTask().execute();
				break;
			case R.id.googlePlus:
				// Toggles Google+ sign-in. The icon refresh follows in onGooglePlusEvent when the
				// client reports the change.
				if (getGooglePlusComm().isSignedIn()) {
					getGooglePlusComm().signOut();
				} else {
					getGooglePlusComm().signIn();					
				}
				break;
		}
	}
	
	/**
	 * Inits the.
	 */
	private void init() {
		// The default manager is set here. injectUiCommandManager can replace it later.
		mUiCommandManager = new UiCommandManager();
		mScansListAdapter = new ScansListAdapter(this);
		setupActionBar();
        setupList();
        prepareRibbonMenu();
	}
	
	/**
	 * Inits the ui.
	 */
	private void initUi() {
		setContentView(R.layout.main);
		mRibbonMenuAttachView = (RibbonMenuAttachView)findViewById(R.id.ribbonMenuAttach);
		mEmptyView = (LinearLayout) findViewById(R.id.emptyView);
	}
	
	/**
	 * Prepare ribbon menu.
	 */
	private void prepareRibbonMenu() {
		updateFacebookItem();
	}
	
	/**
	 * Restore previous state.
	 *
	 * @param icicle the icicle
	 */
	private void restorePreviousState(Bundle icicle) {
        if (icicle.getBoolean(RIBBON_MENU_OPEN_STATE)) {
        	// The ribbon is opened only when the saved flag is true, so a missing key leaves it
        	// closed.
        	mRibbonMenuAttachView.open();
        }
	}
	
	/**
	 * Sets the up action bar.
	 */
	private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Title display is turned off and standard navigation mode is set, so the bar keeps only
        // the home button and menu items.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
	}
	
	/**
	 * Show prompt delete dialog.
	 */
	private void showDeleteDialog() {
		// The reply comes back to onDialogResponse under the DELETE_FLOW_ITEM_DIALOG tag. The
		// final null means no extra action data.
		DialogFragment fragment = AlertDialogFragment.newInstance(
				R.string.title_delete_scans, R.string.prompt_delete_scans,
				R.string.reply_ok, R.string.reply_cancel, null);
		this.getSupportFragmentManager().beginTransaction().add(fragment, 
											DialogId.DELETE_FLOW_ITEM_DIALOG.name()).commit();
	}
	
	/**
	 * Show prompt dialog for twitter pin.
	 */
	private void showTwitterPinDialog() {
		DialogFragment fragment = PromptDialogFragment.newInstance(
				R.string.title_twitter_pin, 
				R.string.hint_twitter_enter_pin, 
				R.string.reply_ok, 
				R.string.reply_cancel, null);
		// The tag lets onDialogResponse tell this dialog apart; that method only dismisses it.
		this.getSupportFragmentManager().beginTransaction().add(fragment, 
								DialogId.TWITTER_PIN_DIALOG.name()).commit();
	}

	/**
	 * Update facebook item in the menu depending on the authentication status of the Facebook user
	 */
	private void updateFacebookItem() {
		TextView facebookItem = (TextView) findViewById(R.id.facebook); 
		// The icon shows the next action: the login icon while there is no valid session, the
		// logout icon while there is one.
		if (! ScanThatApp.getFacebook().isSessionValid()) {
			facebookItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_login, 0, 0, 0);
		} else {
			facebookItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_logout, 0, 0, 0);				
		}
	}
	
	private void updateGooglePlusItem() {
		TextView googlePlusItem = (TextView) findViewById(R.id.googlePlus);
		if (! getGooglePlusComm().isSignedIn()) {
			googlePlusItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google_plus_icon, 0, 0, 0);
		} else {
			googlePlusItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google_plus_logout_icon, 0, 0, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the Twitter authentication screen. Other Google+ codes go to the
		// Google+ helper, and any other result carrying data is passed to Facebook's
		// authorizeCallback.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				new TwitterPostTask().execute();
			}
		} else if (getGooglePlusComm().isGooglePlusResponse(requestCode)) {
			getGooglePlusComm().handleActivityResponse(requestCode, resultCode, data);
		} else if (data != null) {
			ScanThatApp.getFacebook().authorizeCallback(requestCode, resultCode, data);
		}
		// Runs for every result, so the list reloads after a scan, a share or a login.
		mScansListAdapter.clearCache();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The ribbon open state is saved beside the views' and fragments'. restorePreviousState
		// reopens the ribbon from this value.
		super.onSaveInstanceState(outState);
		// The ribbon's open state is stored under RIBBON_MENU_OPEN_STATE.
		outState.putBoolean(RIBBON_MENU_OPEN_STATE, mRibbonMenuAttachView.isOpen());
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mContext is published only while the activity is started. The tasks and Facebook
		// callbacks reach the activity through it.
		mContext = this;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mContext = null;
	}
	
	/**
	 * Inner enumeration holding all the dialog identifiers used.
	 * {@link #TWITTER_PIN_DIALOG} : dialog identifier for the twitter PIN code dialog
	 * {@link #DELETE_FLOW_ITEM_DIALOG} : dialog identifier for the delete item confirmation dialog
	 */
	public enum DialogId {
		/**
		 * Names of these constants are used as fragment tags and parsed back with valueOf in
		 * onDialogResponse.
		 */
		DELETE_FLOW_ITEM_DIALOG,
		TWITTER_PIN_DIALOG
	}
	
	/**
	 * AsyncTask to login/logout with Facebook
	 */
	private class FacebookLoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// mContext is copied into a local once, so a later onStop that clears it does not
			// affect this run; if it is already null, the task does nothing.
			final MainActivity context = mContext;
			if (context != null) {
	    		final Facebook facebook = ScanThatApp.getFacebook();
	    		// The three outcomes are: restore the saved session and refresh it; authorize a
	    		// new session if nothing usable is saved; or log out when a valid session already
	    		// exists.
	    		if (!facebook.isSessionValid()) {
					// Restore the stored session before asking for a new authorization
					final SharedPreferences prefs = context
							.getSharedPreferences(ScanThatApp.SCAN_THAT, MODE_PRIVATE);
					String token = prefs.getString("access_token", null);
					long expires = prefs.getLong("access_expires", 0L);
					if (token != null) {
						facebook.setAccessToken(token);
					}
					// An expiry of 0 is the "unset" value written on logout, so it is not applied.
					if (expires != 0L) {
						facebook.setAccessExpires(expires);
					}
					// Only call authorize if the access_token has expired.
					if (!facebook.isSessionValid()) {
						// Only onComplete has work: it saves the new token and expiry and asks the
						// handler to refresh the ribbon icon. Errors and cancel leave everything
						// unchanged.
						facebook.authorize(context, new Facebook.DialogListener() {

							public void onFacebookError(FacebookError e) {
							}

							public void onError(DialogError e) {
							}

							public void onComplete(Bundle values) {
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("access_token",
										facebook.getAccessToken());
								editor.putLong("access_expires",
										facebook.getAccessExpires());
								editor.commit();

								Message msg = Message.obtain();
								msg.arg1 = R.id.main_update_facebook_icon;
								context.mHandler.sendMessage(msg);
							}

							public void onCancel() {
							}
						});
					} else {
						// The saved session was still valid; it is refreshed if needed, with no
						// listener, and the icon is updated.
						facebook.extendAccessTokenIfNeeded(
								context.getApplicationContext(), null);
						Message msg = Message.obtain();
						msg.arg1 = R.id.main_update_facebook_icon;
						context.mHandler.sendMessage(msg);
					}
				} else {
					try {
						// Remove facebook authentication values
						// from the shared preferences
						facebook.logout(getApplicationContext());

						// Clears the same two keys that the restore step reads, so the next login
						// starts from a fresh authorization.
						SharedPreferences prefs = context
								.getSharedPreferences(ScanThatApp.SCAN_THAT, MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("access_token", null);
						editor.putLong("access_expires", 0L);
						editor.commit();

						Message msg = Message.obtain();
						msg.arg1 = R.id.main_update_facebook_icon;
						context.mHandler.sendMessage(msg);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	    	}
	    	return null;
		}
		
	}

	private void postPhotoToFacebook() {
		// One runner sends all the uploads; each request calls back into onComplete or
		// onFacebookError on this activity.
		AsyncFacebookRunner facebookRunner = 
				new AsyncFacebookRunner(ScanThatApp.getFacebook());
		List<Scan> scans = getCheckedScans();
		for (Scan scan : scans) {
			Bundle params = new Bundle();
			try {
				// If scaling fails, the photo is left out and the request is still sent with only
				// the caption.
				params.putByteArray("photo", 
				ImageUtils.scaleImage(ScanThatApp.getInstance(), 
						Uri.fromFile(new File(scan.getImageUrl()))));
			} catch (IOException e) {
				e.printStackTrace();
			} 
			// The caption is mark, name, lat label, lat, lon label and lon, separated by single
			// spaces. A scan without a place ends with empty values after the labels.
			params.putString("caption",
					ScanThatApp.getInstance().getString(R.string.scanthat_facebook_mark) + " " + 
							scan.getName() + " " + 
					ScanThatApp.getInstance().getString(R.string.facebook_lat) + " " + 
							scan.getLat() + " " + 
					ScanThatApp.getInstance().getString(R.string.facebook_lon) + " " + 
							scan.getLon() 
			);
			// One loading dialog is shown per request. Each completion or error dismisses one, so
			// the counts match.
			onLaunchLoadingDialog();
			facebookRunner.request("me/photos", params, "POST", this, null);
		}
	}

	private void setupList() {
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mScansListAdapter);
		// Multiple modal mode keeps the checked positions and ids that getCheckedScans and the
		// delete flow read. MainScanActionMode handles the selection action bar.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mListView.setEmptyView(mEmptyView);
		ListView.MultiChoiceModeListener callback = new MainScanActionMode(this);
		mListView.setMultiChoiceModeListener(callback);
	}
	
	private void shareToFacebook() {
		Facebook facebook = ScanThatApp.getFacebook();
		// Uses the same restore-then-authorize steps as FacebookLoginTask, but posts the checked
		// photos after the session is ready. It runs on the calling thread.
		final SharedPreferences prefs = mContext.getSharedPreferences(
				ScanThatApp.SCAN_THAT, MODE_PRIVATE);
		String token = prefs.getString("access_token", null);
		long expires = prefs.getLong("access_expires", 0);
		if (token != null) {
			facebook.setAccessToken(token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		// Only call authorize if the access_token has expired.
		if (!facebook.isSessionValid()) {
			facebook.authorize(mContext, new Facebook.DialogListener() {

				public void onFacebookError(FacebookError e) {
				}

				public void onError(DialogError e) {
				}

				// After first authorization the upload continues at once, so the user does not
				// have to share again.
				public void onComplete(Bundle values) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("access_token", ScanThatApp.getFacebook()
							.getAccessToken());
					editor.putLong("access_expires", ScanThatApp.getFacebook()
							.getAccessExpires());
					editor.commit();
					
					postPhotoToFacebook();
				}

				public void onCancel() {
				}
			});
		} else {
			facebook.extendAccessTokenIfNeeded(
					mContext.getApplicationContext(), null);
			// Post a photo on the user's Facebook account
			postPhotoToFacebook();
		}
	}

	private void shareToTwitter() {
		SharedPreferences preferences = getSharedPreferences(
				String.valueOf(1), MODE_PRIVATE);
		// Missing preferences give empty strings, so the AccessToken is still built.
		String oauthAccessToken = 
				preferences.getString(
					getString(R.string.prefkey_twitter_oauth_access_token), "");
		String oauthAccessTokenSecret =
			    preferences.getString(
			    	getString(R.string.prefkey_twitter_oauth_access_token_secret), "");
		AccessToken accessToken = new AccessToken(oauthAccessToken, oauthAccessTokenSecret);
		ScanThatApp.getTwitter().setOAuthAccessToken(accessToken);
		try {
			List<Scan> scans = getCheckedScans();
			// One status per scan, each with the app name as its text and the scan image attached.
			// A TwitterException stops the remaining scans.
			for (Scan scan : scans) {
				StatusUpdate status = new StatusUpdate(getString(R.string.app_name));
				status.setMedia(new File(scan.getImageUrl()));
				ScanThatApp.getTwitter().updateStatus(status);
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onComplete(final String response, Object state) {
		// Dismisses one loading dialog, then queues the result dialog behind it on the same
		// handler.
		Message msg = new Message();
		msg.arg1 = 1; 
		mHandler.sendMessage(msg);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getString(R.string.title_facebook));
				// The raw response text from Facebook is appended to the success message.
				builder.setMessage(mContext.getString(R.string.facebook_photo_uploaded) + response);
				builder.setPositiveButton(R.string.ok, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						builder.show();
					}
				});
			}
		});
	}
	
	@Override
	public void onGooglePlusEvent(Bundle eventData) {
		// The Google+ icon is refreshed for every event before the event type is checked.
		updateGooglePlusItem();
		GooglePlusRequest request = GooglePlusRequest
				.valueOf(eventData.getString(GooglePlusRequest.class.getName()));
		switch (request) {
		case CONNECTED:
			Toast.makeText(this, R.string.msg_google_plus_connected,
					Toast.LENGTH_SHORT).show();
			break;
		case DISCONNECTED:
			Toast.makeText(this, R.string.msg_google_plus_disconnected,
					Toast.LENGTH_SHORT).show();
			break;
		case ERROR:
			GooglePlusRequestWrapper requestWrapper = 
					new GooglePlusRequestWrapper(eventData);
			// Uses the same request code 11 as the error path in onActionModeResponse.
			mUiCommandManager.showGoogleAlert(FragmentId.ALERT_GOOGLE_PLUS, 
				requestWrapper.getErrorCode(), 11);
			break;
		default:
			// Do nothing
		}
	}

	@Override
	public void onIOException(IOException e, Object state) {
		// These Facebook request failures are only logged, so the loading dialog shown for that
		// request stays open.
		Log.e("Facebook", e.getMessage());
        e.printStackTrace();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e("Facebook", e.getMessage());
        e.printStackTrace();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e("Facebook", e.getMessage());
        e.printStackTrace();
	}

	@Override
	public void onFacebookError(final FacebookError e, Object state) {
		// The same steps as onComplete, but it shows the failure message with the error text.
		Message msg = new Message();
		msg.arg1 = 1; 
		mHandler.sendMessage(msg);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getString(R.string.title_facebook));
				builder.setMessage(mContext.getString(R.string.facebook_photo_upload_failed) + 
											e.getMessage());
				builder.setPositiveButton(R.string.ok, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						builder.show();
					}
				});
			}
		});
	}


	private List<Scan> getCheckedScans() {
		List<Scan> list = new ArrayList<Scan>();
		ListAdapter listAdapter = mListView.getAdapterSource();
        // The array can hold false entries for rows that were unchecked, so only true values
        // count. Scans come back in ascending position order.
        SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
    	int itemCount = checkedItemPositions.size();
    	for (int i = 0; i < itemCount; i++) {
    		if (checkedItemPositions.valueAt(i)) {
    			int position = checkedItemPositions.keyAt(i);
    			Scan scan = (Scan) listAdapter.getItem(position);
    			list.add(scan);
    		}
    	}
		return list;
	}
    
	/**
	 * Inner enumeration for identifying UI fragments
	 * ALERT_GOOGLE_PLUS - identifier for generic alert fragments
	 *
	 */
	public enum FragmentId {
		/**
		 * The constant's name is the tag under which the alert fragment is added.
		 */
		ALERT_GOOGLE_PLUS, // alert fragments
	}
	
	/**
	 * Interface class to interact with and manage UI fragments
	 */
	private class UiCommandManager implements IMainActivity {

		/**
		 * Show a custom alert dialog
		 * 
		 * @param fragmentId
		 * 			identifier of the fragment
		 * @param titleId
		 * 			integer resource id for title
		 * @param messageText
		 * 			message string
		 * @param positiveButtonId
		 * 			integer resource id for positive reply
		 * @param negativeButtonId
		 * 			integer resource id for negative reply
		 * @param actionData
		 * 			Bundle data passed to action handler on dialog response
		 */
		@Override
		public void showAlert(FragmentId fragmentId, int titleId, String messageText, 
				int positiveButtonId, int negativeButtonId, Bundle actionData) {
			// Added as a tagged fragment without the back stack. A later alert with the same id
			// adds a second fragment rather than replacing the first.
			AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(titleId, 
					messageText, positiveButtonId, negativeButtonId, actionData);
			MainActivity.this.getSupportFragmentManager().
											beginTransaction().add(dialogFragment, fragmentId.name()).commit();
		}
		
		/**
		 * Show a custom alert dialog pre-configured to handle Google+ errors 
		 * 
		 * @param fragmentId
		 * 			identifier of the fragment
		 * @param errorCode
		 * 			integer value for error type
		 * @param requestCode
		 * 			integer value which will be used to identify an activity response 
		 */
		@Override
		public void showGoogleAlert(FragmentId fragmentId, int errorCode, int requestCode) {
			// The request code is handed to the dialog, so its recovery result reaches
			// onActivityResult under that code.
			GoogleAlertDialogFragment errorFragment = 
					GoogleAlertDialogFragment.newInstance(errorCode, requestCode);
			MainActivity.this.getSupportFragmentManager().beginTransaction().add(errorFragment, fragmentId.name()).commit();
		}

	}
	
	/**
	 * Static, so it does not keep a reference to the activity that started it. It reaches the
	 * current activity through mContext.
	 */
	private static class TwitterPostTask extends AsyncTask<Bundle, Void, Void> {

		@Override
		protected Void doInBackground(Bundle... args) {
			final MainActivity context = mContext;
			if (context != null) {
				// Runs shareToTwitter on the background thread, because its Twitter calls block on
				// the network.
				context.shareToTwitter();
			}
			return null;
		}
		
	}
	
}
