/*
 * Starts the app's main screen under Robolectric and prints its state to standard output without
 * asserting anything, so it passes unless startup throws.
 */
package com.galtanix.emojiart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: Robolectric is this app's host. It starts the main screen as the launcher does,
 * takes it through create, start and resume, lets the main looper run past the ad's 2 s delay and
 * prints what the screen shows. Run by name (see README); the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEmojiArt {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the whole start-up sequence, and get() returns the live activity that the
        // later lookups read from.
        EmojiArtActivity activity = Robolectric.buildActivity(EmojiArtActivity.class, launcher)
                .setup().get();
        // Advances the main looper's clock by 3 s and runs each task due by then, which covers the
        // 2 s ad delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(android.R.id.content));
        System.out.println("Share enabled: " + activity.findViewById(R.id.share_button).isEnabled());
        System.out.println("Ad view attached: "
                + (((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount() > 0));
    }

    /**
     * Walks the tree depth first, so text prints in layout order; buttons are TextViews, so their
     * labels print too, and isShown() skips views hidden directly or through an ancestor.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
