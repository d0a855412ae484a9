/*
 * Drives the contextual action bar shown while scans are multi-selected in the activity's list
 * with id list. A menu click becomes one of two things. A delete request is handed as a Bundle to
 * the hosting activity, which must implement OnActionModeResponseListener. A details dialog is
 * built from the first checked scan, read back from the list's checked positions.
 */
package com.vallarel.scanthat.actionmode;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.vallarel.scanthat.R;
import com.vallarel.scanthat.data.Scan;
import com.vallarel.scanthat.fragment.BarcodeResultDialogFragment;
import com.vallarel.scanthat.interfaces.OnActionModeResponseListener;
import com.vallarel.scanthat.util.ActionModeAction;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ListView;

public class MainScanActionMode implements ListView.MultiChoiceModeListener {

	private Activity mContext;

	public MainScanActionMode(Activity context) {
		mContext = context;
	}

	
	/**
	 * Returning true lets the mode start. The title and the menu items are set only here, once per
	 * mode.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		
		// Set menu's title
		mode.setTitle(mContext.getString(
				R.string.action_mode_main_scan_title));
		// Inflate menu's action
		mode.getMenuInflater().inflate(R.menu.main_scan_action, menu);
		return true;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was left unchanged after creation.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		int itemId = item.getItemId();
		boolean hasBeenHandled = false;
		// Only the details and delete items return true; any other id falls to default and reports
		// the click as unhandled.
		switch (itemId) {
		case R.id.detailsButton:
			handleDetailsButtonAction();
			hasBeenHandled = true;
			break;
		case R.id.deleteButton:
			handleDeleteButtonAction();
			hasBeenHandled = true;
			break;
		default:
			break;
		}

		return hasBeenHandled;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
	}
	
	private void handleDeleteButtonAction(){
		Bundle response = new Bundle();
		// The action travels as the enum constant's name string under "ActionModeAction", so the
		// receiver must match on ActionModeAction names.
		response.putString("ActionModeAction", ActionModeAction.DELETE.name());
		OnActionModeResponseListener listener = 
				(OnActionModeResponseListener) mContext;
		listener.onActionModeResponse(response);	
	}
	
	private void handleDetailsButtonAction() {
		Bundle bundle = new Bundle();
		
		// At least one row must be checked, since get(0) is used below; with several checked, only
		// the one at the lowest position is shown.
		List<Scan> scans = getCheckedScans();
		// Both stay -1 unless both strings are non-empty; otherwise they are parsed as integers,
		// e.g. "45500000" gives 45500000, which the list adapter divides by 1E6 to show 45.50.
		int lat = -1;
		int lon = -1;
		if(!scans.get(0).getLat().equals("") && !scans.get(0).getLon().equals("")){
				lat = Integer.parseInt(scans.get(0).getLat());
				lon = Integer.parseInt(scans.get(0).getLon());
		}
		bundle.putString("BarcodeResult", scans.get(0).getName());
		bundle.putInt("lat", lat);
		bundle.putInt("lon",  lon);
		DialogFragment dialogFragment = 
				BarcodeResultDialogFragment.newInstance(bundle);
		dialogFragment.show(mContext.getSupportFragmentManager(),
				"BarcodeResultDialog");
	}
	
	private List<Scan> getCheckedScans(){
		List<Scan> list = new ArrayList<Scan>();
		android.widget.ListView lv = 
				(android.widget.ListView) mContext.findViewById(R.id.list);
		ListAdapter adapter = lv.getAdapter();
		SparseBooleanArray checkedItems = lv.getCheckedItemPositions();
	    // The array can keep unchecked positions with false values, so valueAt filters them; keys
	    // come in ascending order, so the result follows list order.
	    for (int i = 0; i < checkedItems.size(); i++) {
	        if (checkedItems.valueAt(i)) {
	        	int position = checkedItems.keyAt(i);
	            Scan scan = (Scan) adapter.getItem(position);
	            list.add(scan);
	        }

	    }
	    return list;
	}
}
