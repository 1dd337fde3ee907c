/*
 * Stand-in for the StartApp SDK's start-up, which can't be had here. It reaches no ad network and
 * only writes one log line.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "init");
    }
}
