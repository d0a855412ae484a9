/*
 * Feeds the scan list rows. The scans are read from the repository on first access and kept until
 * clearCache is called. Each row shows name, creation time, coordinates in degrees and a thumbnail
 * decoded on a background thread. Row and checkbox clicks are forwarded by position to the hosting
 * activity, which must implement OnListElementClickedListener and OnListElementCheckedListener.
 * Row ids are each Scan's id, matching the stable-ids promise.
 */
package com.vallarel.scanthat.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallarel.scanthat.R;
import com.vallarel.scanthat.ScanThatApp;
import com.vallarel.scanthat.data.Scan;
import com.vallarel.scanthat.interfaces.OnListElementCheckedListener;
import com.vallarel.scanthat.interfaces.OnListElementClickedListener;
import com.vallarel.scanthat.repository.ScanRepository;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.ModalBackgroundWrapper;

public class ScansListAdapter extends BaseAdapter {
	/**
	 * Null means not loaded yet; getData fills it lazily and clearCache resets it.
	 */
	List<Scan> mData = null;
	private ScanRepository mScanRepository;
	private Activity mContext = null;

	public ScansListAdapter(Activity context) {
		mContext = context;
		mScanRepository = ScanThatApp.getDatabaseHelper().getScanRepository();
	}

	@Override
	public int getCount() {
		return getData().size();
	}

	@Override
	public Scan getItem(int position) {
		return getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		Scan scan = getData().get(position);
		return scan.getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// When the row comes back wrapped in a ModalBackgroundWrapper, the holder tag sits on
			// its first child, the inflated row.
			if (convertView instanceof ModalBackgroundWrapper) {
				holder = (ViewHolder) ((ModalBackgroundWrapper) convertView)
						.getChildAt(0).getTag();
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else {
			convertView = View.inflate(mContext, R.layout.scans_list_item, null);
			holder = new ViewHolder();
			convertView.setBackgroundResource(R.drawable.scans_list_back);
			holder.selector = (CheckBox) convertView.findViewById(R.id.selector);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.latView = (TextView) convertView.findViewById(R.id.lat);
			holder.lonView = (TextView) convertView.findViewById(R.id.lon);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}

		// The listener is replaced on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		holder.selector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 ((OnListElementCheckedListener) mContext)
					.onListElementChecked(position);
				
			}
		});
		
		
		holder.nameView.setText(getItem(position).getName());
		String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.SHORT).format(new Date(getItem(position).getCreatedDate()));
		holder.dateView.setText("Created " + date);
		// Both coordinates must be non-empty; they hold integer millionths of a degree, e.g.
		// "45500000" / 1E6 = 45.5 shown as "45.50", and "-73567000" gives -73.567 shown as
		// "-73.57".
		if(!getItem(position).getLat().equals("") && !getItem(position).getLon().equals("")){
			double lat = Integer.parseInt(getItem(position).getLat()) / 1E6;
			double lon = Integer.parseInt(getItem(position).getLon()) / 1E6;
			DecimalFormat df = new DecimalFormat("##0.00");
			holder.latView.setText(df.format(lat));
			holder.lonView.setText(df.format(lon));
		}
		else{
			// Cleared so a recycled row does not keep the previous scan's coordinates.
			holder.latView.setText("");
			holder.lonView.setText("");
		}
		loadThumbnailInBackground(holder.imageView, this.getItem(position));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				((OnListElementClickedListener) mContext)
						.onListElementClicked(position);
			}
		};
		// The click target must be the inner row when wrapped, mirroring the holder lookup above.
		if (convertView instanceof ModalBackgroundWrapper) {
			((ModalBackgroundWrapper) convertView).getChildAt(0)
					.setOnClickListener(listener);
		} else {
			convertView.setOnClickListener(listener);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	class ViewHolder {
		public CheckBox selector;
		public TextView nameView;
		public TextView dateView;
		public TextView latView;
		public TextView lonView;
		public ImageView imageView;
	}
	
	
	private void loadThumbnailInBackground(final ImageView preview, final Scan scan) {
		// The view is marked with the scan it shows now, so a recycled row ignores an older decode.
		preview.setTag(scan);
		// One new thread is started per bind; the decode reads the file off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap thumbnail = getThumbnail(scan);
				applyThumbnailOnUi(preview, thumbnail, scan);
			}
		}).start();
	}

	private void applyThumbnailOnUi(final ImageView preview, final Bitmap thumbnail, final Scan scan) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Identity check: if the row was rebound to another scan before this decode
				// finished, the stale bitmap is dropped.
				if (preview.getTag() == scan)
					preview.setImageBitmap(thumbnail);
			}
		});
	}

	private Bitmap getThumbnail(Scan scan) {
		String url = scan.getImageUrl();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the image size is read into options; no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        Bitmap thumbnail = null;
        // The bounds stay -1 when the file cannot be decoded, leaving thumbnail null, so the row's
        // image is cleared.
        if(options.outWidth != -1 && options.outHeight != -1){
        	final int originalSize = 
     				(options.outHeight > options.outWidth ? options.outHeight : options.outWidth);
        	BitmapFactory.Options opts = new BitmapFactory.Options();
     		// A 1400 px longest side gives 1400 / 70 = 20, shrinking toward about 70 px; images
     		// under 70 px give 0, which the decoder treats as 1, i.e. full size.
     		opts.inSampleSize = originalSize / 70;
     		thumbnail = BitmapFactory.decodeFile(url, opts);
        }
        return thumbnail;
	}

	public List<Scan> getData() {
		if (mData == null) {
			// The first call after a reset reads the repository synchronously on the calling
			// thread, normally the UI thread via getCount.
			mData = loadDbData();
		}
		return mData;
	}

	private List<Scan> loadDbData() {
		return mScanRepository.getScans();
	}
	
	public void clearCache() {
		mData = null;
		// The notification makes the list call getCount again, which reloads the data through
		// getData.
		notifyDataSetChanged();
	}

}
