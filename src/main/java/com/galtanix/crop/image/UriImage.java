/*
 * An image item backed by a single Uri. Each decode opens a read-only file descriptor, directly
 * for file Uris and through the ContentResolver otherwise. It hands the descriptor to BitmapUtils
 * and then applies the rotation last set through setRotation.
 */
package com.galtanix.crop.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.galtanix.crop.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;

class UriImage implements ImageItem {

    private final ImageSource owner;
    private final ContentResolver resolver;
    private final Uri uri;
    private int rotation;

    UriImage(ImageSource owner, ContentResolver resolver, Uri uri) {
        this.owner = owner;
        this.resolver = resolver;
        this.uri = uri;
    }

    private ParcelFileDescriptor openDescriptor() {
        try {
            if (uri.getScheme().equals("file")) {
                //noinspection ConstantConditions
                String path = uri.getPath();
                return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                return resolver.openFileDescriptor(uri, "r");
            }
        } catch (FileNotFoundException e) {
            // A missing file yields a null descriptor instead of an exception, and that null is
            // passed on to the decoder.
            return null;
        }
    }


    @Override
    public Bitmap getBitmap(int targetWidth, int targetHeight) {
        return decodeBitmap(targetWidth, targetHeight, true);
    }

    public Bitmap decodeBitmap(int targetWidth, int targetHeight, boolean scaleUp) {
        return decodeBitmap(targetWidth, targetHeight, scaleUp, false);
    }

    public Bitmap decodeBitmap(int targetWidth, int targetHeight,
                               boolean scaleUp, boolean leftAlign) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.decodeBitmap(targetWidth, targetHeight, openDescriptor(), leftAlign);
            if (rotation != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                // The rotated copy is a new bitmap, so the unrotated one is recycled. A 90-degree
                // rotation of a 400x300 bitmap yields 300x400.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                bitmap.recycle();
                return rotated;
            }
        } catch (Exception e) {
            Log.e("UriImage", "got exception decoding bitmap ", e);
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public Bitmap getThumbnail(boolean crop) {
        return decodeBitmap(320, 196608, crop);
    }

    @Override
    public boolean setRotation(int rotation) {
        // The angle is only stored and takes effect on the next decode.
        this.rotation = rotation;
        return false;
    }

    @Override
    public long size() {
        // MergedImageList ranks entries by this value, so every UriImage ties at 0 and ordering
        // falls back to the source index.
        return 0;
    }
}
