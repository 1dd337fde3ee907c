/*
 * Drives FlyingActivity under Robolectric, launching it through the package's launcher intent and
 * reaching the game through the first child of the content view, a FlySurface. Each frame is drawn
 * into a bitmap and scanned, so that tests see the fly as one solid square of one colour on one
 * background colour. Helpers compare consecutive squares to check its size and step. Ad behaviour
 * is checked by counting the log lines that the ad classes write per call under their own tag. The
 * static networkFills flags and the last controller carry between launches, so launch and tearDown
 * pause the controller and tearDown resets the flags.
 */
package us.FenraRex.FliesForCat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.appnext.ads.interstitial.Interstitial;
import com.unity3d.ads.UnityAds;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Native graphics mode makes Canvas write real pixels into the bitmap that frame() scans.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlyingActivityTest {

    /**
     * frame() counts only exact matches of this colour as fly and requires every other pixel to
     * equal BACKGROUND, so any blended edge colour fails the test.
     */
    private static final int FLY = Color.rgb(40, 30, 20);
    private static final int BACKGROUND = Color.rgb(200, 230, 255);

    /**
     * Null until the first launch. Each later launch replaces it.
     */
    private ActivityController<FlyingActivity> controller;
    /**
     * Display size in pixels, refreshed by each launch. It sizes the frame bitmap and the expected
     * fly side, such as width / 5.
     */
    private int width;
    private int height;

    @After
    public void tearDown() {
        // These flags are static, so a value set by one test would otherwise reach the next.
        Interstitial.networkFills = false;
        UnityAds.networkFills = false;
        if (controller != null) controller.pause();
    }

    /** Starts the game as the launcher does, pausing the one before so its redraw thread ends. */
    private FlyingActivity launch() {
        if (controller != null) controller.pause();
        Context app = RuntimeEnvironment.getApplication();
        // Asserting that the launcher intent names FlyingActivity also checks that the manifest
        // makes it the entry point.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FlyingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the surface is attached
        // and drawing.
        controller = Robolectric.buildActivity(FlyingActivity.class, intent).setup();
        width = controller.get().getResources().getDisplayMetrics().widthPixels;
        height = controller.get().getResources().getDisplayMetrics().heightPixels;
        return controller.get();
    }

    private FlySurface surface() {
        // The cast throws if the first child of the content frame is not the FlySurface.
        return (FlySurface) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Draws one frame and returns the fly's square; every other pixel must be background. */
    private Rect frame() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        surface().draw(new Canvas(bitmap));
        // Pixels are row-major: index i is at x = i % width, y = i / width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Rect fly = new Rect(width, height, 0, 0);
        int flyPixels = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == FLY) {
                // Right and bottom are exclusive, hence the +1. A lone fly pixel at x=3, y=2 gives
                // Rect(3, 2, 4, 3), a 1 by 1 square.
                fly.set(Math.min(fly.left, i % width), Math.min(fly.top, i / width),
                        Math.max(fly.right, i % width + 1), Math.max(fly.bottom, i / width + 1));
                flyPixels++;
            } else {
                assertEquals(BACKGROUND, pixels[i]);
            }
        }
        // The pixel count must equal the bounding box's area, so the fly has no holes or stray
        // pixels.
        assertEquals(fly.width() * fly.height(), flyPixels);
        return fly;
    }

    /**
     * Each axis must move by 0 or exactly speed. With speed 8, a left edge going from 100 to 92
     * passes, and from 100 to 84 fails. Standing still also passes.
     */
    private static boolean stepped(Rect from, Rect to, int speed) {
        int dx = Math.abs(to.left - from.left), dy = Math.abs(to.top - from.top);
        return (dx == 0 || dx == speed) && (dy == 0 || dy == speed);
    }

    /** Checks frame by frame that the fly, once wholly on screen, keeps its size and steps speed px. */
    private void assertFlies(int side, int speed) {
        Rect last = frame();
        // The position is static: a bigger fly of an earlier test may start partly off screen.
        for (int i = 0; i < 100 && (last.right >= width || last.bottom >= height); i++) last = frame();
        // stepped() accepts a zero step, so this demands that at least one of the five frames
        // shows movement.
        boolean moved = false;
        for (int i = 0; i < 5; i++) {
            Rect next = frame();
            assertEquals(side, next.width());
            assertEquals(side, next.height());
            assertTrue(stepped(last, next, speed));
            moved |= !next.equals(last);
            last = next;
        }
        assertTrue(moved);
    }

    /**
     * Clears the flag and sleeps 100 ms of real time so that the redraw thread can post. It then
     * runs the posted work on the main looper and reports whether any of it invalidated the
     * surface.
     */
    private boolean invalidated() throws InterruptedException {
        shadowOf(surface()).clearWasInvalidated();
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        return shadowOf(surface()).wasInvalidated();
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both 0, with no meta state.
        surface().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void touchDowns(int count) {
        for (int i = 0; i < count; i++) touch(MotionEvent.ACTION_DOWN, 0, 0);
    }

    private static long calls(String tag, String call) {
        // Matches the whole message exactly. ShadowLog keeps every line of the test, so counts add
        // up across launches.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(call)).count();
    }

    @Test
    public void launchesFromLauncherIntent() {
        FlyingActivity activity = launch();
        assertTrue(surface().isShown());
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking ignores other window flags but requires both of these.
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        assertEquals(1, calls("StartAppSDK", "init"));
        assertEquals(1, calls("StartAppAd", "showSplash"));
        assertEquals(1, calls("UnityAds", "initialize"));
        assertEquals(1, calls("Interstitial", "loadAd"));
        Rect fly = frame();
        // With no stored settings, the fly is a square whose side is a fifth of the display width.
        // Its position varies, so the rect is built from its own corner.
        assertEquals(new Rect(fly.left, fly.top, fly.left + width / 5, fly.top + width / 5), fly);
    }

    @Test
    public void flightRedrawsWhileResumed() throws InterruptedException {
        launch();
        assertTrue(invalidated());
        controller.pause();
        // Sleeping and draining the looper clears out work posted before the pause, so the next
        // check sees only later invalidations.
        Thread.sleep(50);
        shadowOf(getMainLooper()).idle();
        assertFalse(invalidated());
        controller.resume();
        assertTrue(invalidated());
        // With no stored settings, the fly steps 8 px per frame.
        assertFlies(width / 5, 8);
        // A pause and resume within one sleep of the redraw thread leaves one thread running.
        controller.pause().resume();
        Thread.sleep(50);
        // Counts live threads whose class is nested in FlyingActivity.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getEnclosingClass() == FlyingActivity.class).count());
    }

    @Test
    public void settingsSetSizeAndSpeed() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously before launch. The test expects size 4 and speed 5 to give
        // a side of width / 3 and a 14 px step.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("size", 4).putInt("speed", 5).commit();
        launch();
        assertFlies(width / 3, 14);
    }

    @Test
    public void swatVibratesPlaysAndMovesTheFly() {
        // The sound's media info, as the phone would decode it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://us.FenraRex.FliesForCat/" + R.raw.smash),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        FlyingActivity activity = launch();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        Rect fly = frame();
        // The touch goes on the horizontal half away from the fly, so a square one fifth as wide
        // cannot contain it. A left edge past width / 2 sends the touch to x 0; otherwise it goes
        // to x width - 1.
        touch(MotionEvent.ACTION_DOWN, fly.left > width / 2 ? 0 : width - 1, fly.top);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertNull(surface().mp);
        Rect missed = frame();
        // A miss only lets the fly take its ordinary step.
        assertTrue(stepped(fly, missed, 8));

        // The offset of one pixel puts the touch inside the square.
        touch(MotionEvent.ACTION_DOWN, missed.left + 1, missed.top + 1);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        MediaPlayer first = surface().mp;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        Rect jumped = frame();
        // A hit moves the fly farther than one ordinary step.
        assertFalse(stepped(missed, jumped, 8));

        // A second hit while the sound plays releases the first player and starts a new one.
        touch(MotionEvent.ACTION_DOWN, jumped.left + 1, jumped.top + 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = surface().mp;
        assertNotSame(first, second);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
        // The registered media info gives the sound a 200 ms duration, so one simulated second
        // runs its completion. That clears mp and releases the player.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(surface().mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void adsEveryTwentiethTouchDown() {
        launch();
        // Nineteen full down, move and up gestures show no ad, so only downs count toward the ad.
        for (int i = 0; i < 19; i++) {
            touch(MotionEvent.ACTION_DOWN, 0, 0);
            touch(MotionEvent.ACTION_MOVE, 0, 0);
            touch(MotionEvent.ACTION_UP, 0, 0);
        }
        assertEquals(0, calls("StartAppAd", "showAd"));
        touchDowns(1);
        assertEquals(1, calls("StartAppAd", "showAd"));
        // Twenty more downs show the second StartApp ad.
        touchDowns(20);
        assertEquals(2, calls("StartAppAd", "showAd"));

        Interstitial.networkFills = true;
        // With Interstitial filling, the counts show 40 downs going to two Interstitial ads and
        // none to StartApp.
        launch();
        touchDowns(40);
        assertEquals(2, calls("Interstitial", "showAd"));
        assertEquals(2, calls("StartAppAd", "showAd"));

        Interstitial.networkFills = false;
        UnityAds.networkFills = true;
        // With only Unity ready, one Unity ad takes the twentieth down and the other counts stay
        // the same.
        launch();
        touchDowns(20);
        assertEquals(1, calls("UnityAds", "show"));
        assertEquals(2, calls("Interstitial", "showAd"));
        assertEquals(2, calls("StartAppAd", "showAd"));
    }

    @Test
    public void backPassesThroughStartAppAndCloses() {
        FlyingActivity activity = launch();
        // Back must reach StartAppAd once and then finish the activity.
        activity.onBackPressed();
        assertEquals(1, calls("StartAppAd", "onBackPressed"));
        assertTrue(activity.isFinishing());
    }
}
