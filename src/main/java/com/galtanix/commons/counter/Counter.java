/*
 * Keeps one count per name in the default shared preferences, read as 1 until one is stored.
 * Callers format the current count, then increment it to move on to the next.
 */
package com.galtanix.commons.counter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;

/**
 * A counter per name, kept in the app's preferences. It starts at 1.
 */
public class Counter {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The name followed by the count in the pattern's digits: "emojiart" and "0000" give
     * "emojiart0001".
     */
    public static String format(Context context, String name, String pattern) {
        return name + new DecimalFormat(pattern).format(preferences(context).getInt(name, 1));
    }

    /**
     * Adds one to the count, and starts again at 1 past end.
     */
    public static void increment(Context context, String name, int end) {
        int next = preferences(context).getInt(name, 1) + 1;
        // Wraps past end: with end 9999, a count of 9999 gives 10000, so 1 is stored.
        preferences(context).edit().putInt(name, next > end ? 1 : next).commit();
    }
}
