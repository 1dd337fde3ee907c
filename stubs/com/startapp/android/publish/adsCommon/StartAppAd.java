/*
 * Stand-in for the StartApp SDK's ads, which can't be had here. It reaches no ad network and shows
 * nothing: each call writes one log line.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i("StartAppAd", "showSplash");
    }

    public static void showAd(Activity activity) {
        Log.i("StartAppAd", "showAd");
    }

    public static void onBackPressed(Activity activity) {
        Log.i("StartAppAd", "onBackPressed");
    }
}
