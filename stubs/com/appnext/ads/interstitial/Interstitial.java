/*
 * Stand-in for the Appnext SDK's interstitial ad, which can't be had here. It reaches no ad network:
 * no ad is ever loaded unless a test sets networkFills, and each call writes one log line.
 */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

public class Interstitial {

    /** Whether the stand-in network fills a load; only a test sets it. */
    public static boolean networkFills = false;

    private boolean loaded = false;

    public Interstitial(Context context, String placementId) {
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
        Log.i("Interstitial", "loadAd");
        loaded = networkFills;
    }

    public void showAd() {
        Log.i("Interstitial", "showAd");
        loaded = false;
    }
}
