/*
 * Sets an activity's window to the RGBA_8888 pixel format, 8 bits for each channel.
 */
package com.galtanix.commons.setup;

import android.app.Activity;
import android.graphics.PixelFormat;

public class ActivitySetup {

    /**
     * Called before the layout is set: a 32-bit window, so photos show without banding.
     */
    public static void apply(Activity activity) {
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
