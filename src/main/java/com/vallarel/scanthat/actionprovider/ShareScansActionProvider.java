/*
 * Supplies a share submenu whose three entries each report a share request back to the hosting
 * activity. The items are rebuilt every time the submenu is prepared. A click puts SHARE under
 * "ActionModeAction" and the chosen ShareServiceType name under SHARE_PROVIDER into a Bundle. It
 * then passes that Bundle to the activity's onActionModeResponse, leaving the actual posting to
 * the receiver.
 */
package com.vallarel.scanthat.actionprovider;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.vallarel.scanthat.R;
import com.vallarel.scanthat.interfaces.OnActionModeResponseListener;
import com.vallarel.scanthat.util.ActionModeAction;

/**
 * Share submenu offering three services. The context must be a FragmentActivity that implements
 * OnActionModeResponseListener, or a wrapper of one, or the casts fail.
 */
public class ShareScansActionProvider extends ActionProvider {
	
	/**
	 * The receiver gets these as name strings, so renaming a constant changes the value sent in
	 * the Bundle.
	 */
	public enum ShareServiceType {
		FACEBOOK,
		TWITTER,
		GOOGLE_PLUS
	};
	
	/**
	 * Bundle key under which the chosen service's name is sent, next to the "ActionModeAction"
	 * entry.
	 */
	public final static String SHARE_PROVIDER = "shareProvider";
	private FragmentActivity mContext;
	
	public ShareScansActionProvider(Context context) {
		super(context);
		// HoloEverywhere's menu inflater hands in its themed wrapper of the activity.
		mContext = (FragmentActivity) (context instanceof FragmentActivity ? context
				: ((ContextWrapper) context).getBaseContext());
	}

	@Override
	public boolean hasSubMenu() {
		// Returning true makes the host show a submenu and call onPrepareSubMenu for it.
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Clearing first keeps items from piling up, since this runs each time the submenu is
		// prepared.
		subMenu.clear();
		 
		// Facebook menu item
		MenuItem facebook = subMenu.add(0, 1, 1,
				mContext.getString(R.string.menu_facebook));
	    facebook.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	        	Bundle response = new Bundle();
				response.putString("ActionModeAction", ActionModeAction.SHARE.name());
				response.putString(SHARE_PROVIDER,
						ShareServiceType.FACEBOOK.name());
				OnActionModeResponseListener listener = 
						(OnActionModeResponseListener) mContext;
				listener.onActionModeResponse(response);	
	            // Returning true marks the click as consumed, so it is not handled further.
	            return true;
	        }
	    });
	    
	    // Twitter menu item
	    MenuItem twitter = subMenu.add(0, 2, 2,
				mContext.getString(R.string.menu_twitter));
	    twitter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	        	Bundle response = new Bundle();
				response.putString("ActionModeAction", ActionModeAction.SHARE.name());
				response.putString(SHARE_PROVIDER,
						ShareServiceType.TWITTER.name());
				OnActionModeResponseListener listener = 
						(OnActionModeResponseListener) mContext;
				listener.onActionModeResponse(response);	
	            return true;
	        }
	    });
	    
	    // Google+ menu item
	    MenuItem googlePlus = subMenu.add(0, 3, 3,
				mContext.getString(R.string.menu_google_plus));
	    googlePlus.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	        	Bundle response = new Bundle();
				response.putString("ActionModeAction", ActionModeAction.SHARE.name());
				response.putString(SHARE_PROVIDER,
						ShareServiceType.GOOGLE_PLUS.name());
				OnActionModeResponseListener listener = 
						(OnActionModeResponseListener) mContext;
				listener.onActionModeResponse(response);	
	            return true;
	        }
	    });
	}

	@Override
	public View onCreateActionView() {
		// No custom action view is supplied.
		return null;
	}
	
	@Override
	public boolean onPerformDefaultAction() {
		// Defers to the base class; with a submenu present, clicks are served through
		// onPrepareSubMenu.
		return super.onPerformDefaultAction();
	}

}
