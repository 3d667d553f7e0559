/*
 * Gives crop code an image's bitmap at a target size, its thumbnail, rotation and size.
 */
package com.galtanix.crop.image;

import android.graphics.Bitmap;

/**
 * One image of an ImageSource.
 */
public interface ImageItem {

    Bitmap getBitmap(int targetWidth, int targetHeight);

    Bitmap getThumbnail(boolean crop);

    boolean setRotation(int rotation);

    long size();
}
