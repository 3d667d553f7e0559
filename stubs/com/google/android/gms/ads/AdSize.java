/*
 * Stand-in for the ads SDK's banner sizes: only the size the app asks for, SMART_BANNER.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Unlike the SDK's sizes, it carries no width or height.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
