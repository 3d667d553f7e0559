/*
 * Opens this app's store listing, first through a market URI that a store app handles, otherwise
 * through the web page via Links.
 */
package com.galtanix.commons.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class AppRating {

    /**
     * Opens this app's page in the app store, or the same page on the web when no store app
     * answers.
     */
    public static void rate(Activity activity) {
        // The package name is the store id, so the page always follows the installed app.
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            Links.open(activity, "https://play.google.com/store/apps/details?id=" + id);
        }
    }
}
