/*
 * Runs the fly screen full-screen, drives its animation and passes taps to it, showing ads along
 * the way. onCreate sets up the window and three ad libraries, then builds a FlySurface and
 * listens to its touches. onResume starts a thread that asks the UI thread to refresh the view
 * about every 10 ms, and onPause stops it. Each touch-down is passed to the view and counted, and
 * every twentieth shows an ad.
 */
package us.FenraRex.FliesForCat;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

public class FlyingActivity extends Activity implements View.OnTouchListener {

    private Thread thread;
    private volatile boolean running = false;
    private FlySurface view;
    private Interstitial interstitial_Ad;
    long clicked = 0;

    private void ads() {
        // Shows the preloaded interstitial and starts loading the next; otherwise tries the other
        // providers in turn.
        if (interstitial_Ad != null && interstitial_Ad.isAdLoaded()) {
            interstitial_Ad.showAd();
            interstitial_Ad.loadAd();
        } else if(UnityAds.isReady()){UnityAds.show(this);}
        else StartAppAd.showAd(this);
    }

    @Override
    public void onBackPressed() {
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which runs at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        StartAppAd.showSplash(this, savedInstanceState, new SplashConfig()
                .setTheme(SplashConfig.Theme.BLAZE
                ));

        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", null);

        // On devices below API 14 the interstitial stays null, so ads always falls back to the
        // other providers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            interstitial_Ad = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
            interstitial_Ad.loadAd();
        }
        view = new FlySurface(this);
        view.setOnTouchListener(this);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        // A resume while a thread already exists starts no second one.
        if (thread == null) {
            running = true;
            // Redraws the surface about every 10 ms while the activity is in the foreground.
            thread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (running) {
                            Thread.sleep(10);
                            // invalidate must run on the UI thread, so each refresh is posted
                            // there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.refresh();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                    }
                }

            };
            thread.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The old thread is interrupted, so a quick resume can't keep it looping beside the new one.
        running = false;
        thread.interrupt();
        thread = null;
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view != null) {
                view.clicked(event.getX(), event.getY());
                // Counts every touch-down, hit or miss, so taps 20, 40 and so on trigger ads.
                clicked += 1;
                if ((clicked % 20) == 0) ads();
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
