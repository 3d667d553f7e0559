/*
 * Reads a JPEG's EXIF orientation and turns it into the clockwise degrees a viewer must rotate the
 * picture by.
 */
package com.galtanix.commons.exif;

import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ExifUtils {

    /**
     * The clockwise degrees (0, 90, 180 or 270) that the JPEG's EXIF orientation asks for; 0 when
     * it has none or cannot be read.
     */
    public static int getRotation(File file) {
        try {
            // A file without the tag reads as ORIENTATION_NORMAL, which the default case turns
            // into 0; flipped or transposed orientations also give 0.
            int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A missing or unreadable file is logged and treated as upright, so callers never get
            // an exception.
            Log.e("ExifUtils", e.toString());
            return 0;
        }
    }
}
