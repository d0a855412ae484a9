/*
 * Decodes a picture from a URI, shrinks it so its longest side fits MAX_SIZE and returns it as
 * JPEG bytes.
 */
package com.vallarel.scanthat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers for uploads.
 */
public class ImageUtils {

    /** The longest side of a scaled picture, in pixels. */
    private static final int MAX_SIZE = 960;

    /**
     * Reads the picture through the content resolver, scales it down so that its longest side is
     * at most MAX_SIZE, and compresses it as JPEG.
     *
     * @throws IOException when the picture can't be read
     */
    public static byte[] scaleImage(Context context, Uri uri) throws IOException {
        // openInputStream throws FileNotFoundException, an IOException, when the URI can't be
        // opened, so that case leaves through the throws clause.
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap image;
        try {
            image = BitmapFactory.decodeStream(in);
        } finally {
            // The stream closes in finally whether decoding succeeds or throws.
            in.close();
        }
        // decodeStream returns null for data it can't decode; that case becomes an IOException so
        // callers never get a null bitmap.
        if (image == null) {
            throw new IOException("Not a picture: " + uri);
        }
        // Scale is capped at 1 so smaller pictures are never enlarged: 1920x1080 gives 960/1920 =
        // 0.5 and a 960x540 result, while 640x480 keeps scale 1 and its size.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(image.getWidth(), image.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas are flattened; quality 90 is passed as
        // given.
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
