/*
 * Shows a plain message dialog; the OK button has a null listener, so pressing it only dismisses
 * the dialog.
 */
package com.galtanix.commons.ui;

import android.app.Activity;
import android.app.AlertDialog;

public class Messages {

    /**
     * Shows the text in a dialog with one button that closes it.
     */
    public static void show(Activity activity, String text) {
        new AlertDialog.Builder(activity).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
