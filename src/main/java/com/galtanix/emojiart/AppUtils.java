/*
 * Helpers for the app's About dialog and its storage folder.
 */
package com.galtanix.emojiart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Environment;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtanix.commons.ui.AppRating;
import com.galtanix.commons.ui.Links;

import java.io.File;

public class AppUtils {

    public static AlertDialog createAboutDialog(final Activity activity,
                                                int titleId, int iconId) {
        // Reads the theme's background and primary text colours. Index 0 is the background and
        // index 1 the text colour, with white and black used as fallbacks.
        TypedArray styles = activity.getTheme()
                .obtainStyledAttributes(
                        new int[] {android.R.attr.background,
                                android.R.attr.textColorPrimary });
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(styles.getColor(0, 0xffffffff));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        TextView textView = new TextView(activity);
        textView.setLayoutParams(params);
        textView.setText("Copyright (c) 2017 Example Studio");
        textView.setTextColor(styles.getColor(1, 0xff000000));
        textView.setTextSize(18);
        layout.addView(textView);
        // The TypedArray must be recycled, which is only done after its last read at index 1.
        styles.recycle();

        // This one params object, with its 10-pixel top margin, is shared by both link views and
        // both buttons.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = 10;
        textView = new TextView(activity);
        textView.setLayoutParams(params);
        // WEB_URLS auto-linking turns the address text into a tappable link.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setText("www.studio.example");
        textView.setTextSize(18);
        layout.addView(textView);

        textView = new TextView(activity);
        textView.setLayoutParams(params);
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setText("www.studio.example/privacy/");
        textView.setTextSize(18);
        layout.addView(textView);

        Button rateButton = new Button(activity);
        rateButton.setLayoutParams(params);
        rateButton.setCompoundDrawablePadding(4);
        rateButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                .getDrawable(R.drawable.commons_star), null, null, null);
        rateButton.setText(R.string.commons_rate_it);
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppRating.rate(activity);
            }
        });
        layout.addView(rateButton);

        Button fbButton = new Button(activity);
        fbButton.setCompoundDrawablePadding(4);
        fbButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                .getDrawable(R.drawable.commons_fb), null, null, null);
        fbButton.setLayoutParams(params);
        fbButton.setText(R.string.commons_fb);
        fbButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Links.open(activity, "http://www.facebook.com/example.page");
            }
        });
        layout.addView(fbButton);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.addView(layout);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(iconId);
        // The title gets the installed version name appended. If the package lookup fails, the
        // dialog is left without a title.
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            builder.setTitle(activity.getString(titleId) + " "
                    + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A null listener means the Close button only dismisses the dialog.
        builder.setNeutralButton(R.string.commons_close, null);

        AlertDialog dialog = builder.create();
        // The view is set with zero padding so the scroll view fills the dialog body.
        dialog.setView(scrollView, 0, 0, 0, 0);

        return dialog;
    }

    /**
     * Returns the EmojiArt folder under external storage, creating it on first use. It falls back
     * to the storage root if the folder could not be created or the path exists as a plain file.
     * Because File(parent, child) treats the leading slash as part of a relative child, the folder
     * lands inside the root.
     */
    public static File getAppFolder() {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "/EmojiArt");
        if (!folder.exists())
            folder.mkdirs();
        if (!folder.exists() || !folder.isDirectory())
            folder = Environment.getExternalStorageDirectory();
        return folder;
    }
}
