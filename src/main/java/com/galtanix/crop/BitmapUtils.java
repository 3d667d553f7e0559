/*
 * Decodes a picture from a file descriptor at a reduced size near a target, using BitmapFactory's
 * power-of-two sampling.
 */
package com.galtanix.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.galtanix.commons.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the picture, downsampled by a power of two as far as both sides stay at least the
     * target size, and closes the descriptor. A missing descriptor or an unreadable picture gives
     * null. The file is read once, and its bytes are decoded twice: for the size, then the
     * picture.
     */
    public static Bitmap decodeBitmap(int targetWidth, int targetHeight,
                                      ParcelFileDescriptor descriptor, boolean leftAlign)
            throws IOException {
        if (descriptor == null) return null;
        // The stream owns the descriptor, so closing it in the finally block also closes the
        // descriptor.
        InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream; each chunk of up to
            // 8192 bytes is appended.
            for (int count; (count = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, count);
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // With inJustDecodeBounds set, only outWidth and outHeight are filled, and bytes
            // BitmapFactory cannot read leave them not above 0.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            options.inSampleSize = 1;
            // Doubles the sample while both halved sides still reach the target: 4000x3000 with a
            // 1000x1000 target gives 2, since 4000/4 is 1000 but 3000/4 is 750.
            while (options.outWidth / (options.inSampleSize * 2) >= targetWidth
                    && options.outHeight / (options.inSampleSize * 2) >= targetHeight) {
                options.inSampleSize *= 2;
            }
            // Clearing the flag makes the second call return pixels, at the sample size chosen
            // above.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
