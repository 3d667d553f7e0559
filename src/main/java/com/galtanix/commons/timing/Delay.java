/*
 * Schedules work on an activity's main thread after a delay, so the runnable may touch its views.
 */
package com.galtanix.commons.timing;

import android.app.Activity;
import android.os.Handler;

public class Delay {

    /**
     * Runs the runnable on the activity's main thread after delayMillis.
     */
    public static void post(Activity activity, long delayMillis, Runnable runnable) {
        new Handler(activity.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
