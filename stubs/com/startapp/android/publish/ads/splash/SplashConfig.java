/*
 * Stand-in for the StartApp SDK's splash settings, which can't be had here. The splash stand-in
 * shows nothing, so the theme is not kept.
 */
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme {
        BLAZE
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
