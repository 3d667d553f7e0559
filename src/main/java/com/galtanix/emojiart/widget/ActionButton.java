/*
 * A vertical LinearLayout that creates its own icon and title views in the constructor; callers
 * set both by resource id. setEnabled passes the state down, so the children's drawables and text
 * colours can show it.
 */
package com.galtanix.emojiart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom-bar button: an icon over a title. Its children follow its enabled state, so a disabled
 * button shows a disabled title.
 */
public class ActionButton extends LinearLayout {

    private final ImageView icon;
    private final TextView title;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(icon);
        addView(title);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children keep their own enabled flags, so each must be set here for their state
        // lists to change.
        super.setEnabled(enabled);
        icon.setEnabled(enabled);
        title.setEnabled(enabled);
    }
}
