/*
 * An image source holding exactly one UriImage, reachable by index 0 or by its own Uri. After
 * close, both lookups return null for any non-null argument.
 */
package com.galtanix.crop.image;

import android.content.ContentResolver;
import android.net.Uri;

public class UriImageSource implements ImageSource {
    private ImageItem image;
    private Uri uri;

    public UriImageSource(ContentResolver resolver, Uri uri) {
        this.uri = uri;
        image = new UriImage(this, resolver, uri);
    }

    @Override
    public ImageItem getImage(int index) {
        return index == 0 ? image : null;
    }

    @Override
    public ImageItem findImage(Uri uri) {
        return uri.equals(this.uri) ? image : null;
    }

    @Override
    public void close() {
        this.image = null;
        this.uri = null;
    }

    @Override
    public int size() {return 1;}
}
