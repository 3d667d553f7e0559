/*
 * Stand-in for the ads SDK's banner view, which is not built here: a plain empty view that
 * loads nothing and makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View here, whereas the SDK's banner is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
