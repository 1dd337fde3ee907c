/*
 * Stand-in for the Unity Ads SDK, which can't be had here. It reaches no ad network: it is never
 * ready unless a test sets networkFills before initialize, and each call writes one log line.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {

    /** Whether the stand-in network fills an ad at initialize; only a test sets it. */
    public static boolean networkFills = false;

    private static boolean ready = false;

    public static void initialize(Activity activity, String gameId, Object listener) {
        Log.i("UnityAds", "initialize");
        ready = networkFills;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        Log.i("UnityAds", "show");
        ready = false;
    }
}
