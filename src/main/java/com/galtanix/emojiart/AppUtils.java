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
        TypedArray styles = activity.getTheme()
                .obtainStyledAttributes(
                        new int[] {android.R.attr.background,
                                android.R.attr.textColorPrimary });
        LinearLayout layout = new LinearLayout(activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(styles.getColor(0, 0xffffffff));

        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                -2, -2);
        editParams.gravity = Gravity.CENTER_HORIZONTAL;
        TextView editView = new TextView(activity);
        editView.setLayoutParams(editParams);
        editView.setText("Copyright (c) 2017 Example Studio");
        editView.setTextColor(styles.getColor(1, 0xff000000));
        editView.setTextSize(18);
        layout.addView(editView);
        // The TypedArray is recycled after its last read and must not be used afterwards.
        styles.recycle();

        // These params are shared by every view added below, so each one is centered with a top
        // margin of 10.
        editParams = new LinearLayout.LayoutParams(-2, -2);
        editParams.gravity = Gravity.CENTER_HORIZONTAL;
        editParams.topMargin = 10;
        editView = new TextView(activity);
        editView.setLayoutParams(editParams);
        editView.setAutoLinkMask(Linkify.WEB_URLS);
        editView.setText("www.studio.example");
        editView.setTextSize(18);
        layout.addView(editView);

        editView = new TextView(activity);
        editView.setLayoutParams(editParams);
        editView.setAutoLinkMask(Linkify.WEB_URLS);
        editView.setText("www.studio.example/privacy/");
        editView.setTextSize(18);
        layout.addView(editView);

        Button moreButton = new Button(activity);
        moreButton.setLayoutParams(editParams);
        moreButton.setCompoundDrawablePadding(4);
        moreButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                .getDrawable(R.drawable.commons_star), null, null, null);
        moreButton.setText(R.string.commons_rate_it);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppRating.rate(activity);
            }
        });
        layout.addView(moreButton);

        Button fbButton = new Button(activity);
        fbButton.setCompoundDrawablePadding(4);
        fbButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                .getDrawable(R.drawable.commons_fb), null, null, null);
        fbButton.setLayoutParams(editParams);
        fbButton.setText(R.string.commons_fb);
        fbButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Links.open(activity, "http://www.facebook.com/example.page");
            }
        });
        layout.addView(fbButton);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scrollView.addView(layout);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(iconId);
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            builder.setTitle(activity.getString(titleId) + " "
                    + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        builder.setNeutralButton(R.string.commons_close, null);

        AlertDialog dialog = builder.create();
        // Zero spacing lets the scroll view fill the dialog's content area.
        dialog.setView(scrollView, 0, 0, 0, 0);

        return dialog;
    }

    /**
     * Returns the EmojiArt folder under external storage and creates it if it is missing. Falls
     * back to the storage root when the folder cannot be created or the path is not a directory.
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
