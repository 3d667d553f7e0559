/*
 * Asks the platform media scanner to index one file with its MIME type; the null callback means no
 * completion is reported.
 */
package com.galtanix.commons.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class MediaScanner {

    /**
     * Tells the media scanner about a new file, so that galleries list it.
     */
    public static void scanFile(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()},
                new String[] {mimeType}, null);
    }
}
