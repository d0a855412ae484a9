/*
 * Checks that a row view recycled for a new scan keeps the new scan's thumbnail when the old
 * scan's thumbnail finishes loading afterwards. The late scan's getImageUrl blocks on a latch. The
 * row is built for that scan, reused for a scan with a picture file, and the latch is released
 * only once that picture shows.
 */
package com.vallarel.scanthat.adapter;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.vallarel.scanthat.AppTestSupport;
import com.vallarel.scanthat.MainActivity;
import com.vallarel.scanthat.R;
import com.vallarel.scanthat.data.Scan;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScansListAdapterTest extends AppTestSupport {

    @Test
    public void aThumbnailThatLoadsLateLeavesARecycledRowWithItsNewScan() throws Exception {
        MainActivity activity = startMain();
        final CountDownLatch decodeLate = new CountDownLatch(1);
        // getImageUrl waits here until the latch opens; getView returns and the other thumbnail
        // appears meanwhile, so this read happens off the test's thread.
        Scan late = new Scan(1, "late", "", "", "", 1L) {
            @Override
            public String getImageUrl() {
                try {
                    decodeLate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return "/no-picture.png";
            }
        };
        ScansListAdapter adapter = new ScansListAdapter(activity);
        adapter.mData = Arrays.asList(late, new Scan(2, "shown", picture("b.png").getPath(), "", "", 2L));
        View row = adapter.getView(0, null, list(activity));
        adapter.getView(1, row, list(activity));
        final ImageView image = (ImageView) row.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();

        decodeLate.countDown();
        // The late decode hands its thumbnail to the main thread, which runs it once idle.
        for (int tries = 0; shadowOf(Looper.getMainLooper()).isIdle() && tries < 500; tries++) {
            Thread.sleep(20);
        }
        idle();
        assertSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
