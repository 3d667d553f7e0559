/*
 * Lets crop code get images by index or URI, then release them.
 */
package com.galtanix.crop.image;

import android.net.Uri;

/**
 * A list of images to crop from.
 */
public interface ImageSource {

    ImageItem getImage(int index);

    ImageItem findImage(Uri uri);

    void close();

    int size();
}
