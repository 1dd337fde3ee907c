/*
 * Stand-in for the StartApp SDK's splash settings, which can't be had here. It only holds the theme.
 */
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme {
        BLAZE
    }

    private Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }
}
