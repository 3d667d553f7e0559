/*
 * Opens a URL with whichever app views it; when there is none, the user gets a dialog from
 * Messages instead of a crash.
 */
package com.galtanix.commons.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.galtanix.emojiart.R;

public class Links {

    /**
     * Opens the link with the app that views it, and tells the user when there is none.
     */
    public static void open(Activity activity, String url) {
        try {
            // Uri.parse does not check the text; a URL that no app handles ends in the catch
            // below.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Messages.show(activity, activity.getString(R.string.no_available_app));
        }
    }
}
