/*
 * Draws a fly sprite over a full-screen background, moves it toward random points one step per
 * redraw, and reacts to taps near it. The constructor reads size and speed from shared
 * preferences, scales both images to the screen and picks a first destination. onDraw paints the
 * scene and advances the fly each time refresh invalidates the view. Position, destination, bounds
 * and bitmaps are static, so every instance shares them.
 */
package us.FenraRex.FliesForCat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class FlySurface extends SurfaceView implements SurfaceHolder.Callback {

    private static int screenHeight;
    private static int screenWidth;
    private static int currentX = 0;
    private static int currentY = 0;
    private static int destinationX = 0;
    private static int destinationY = 0;
    private static int maxX = 0;
    private static int maxY = 0;
    private static Bitmap flyBitmap;
    private static Bitmap backgroundBitmap;
    MediaPlayer mp;
    private int speed = 10;
    private int sizeInverted = 5;
    private Random random = new Random();
    private SurfaceHolder holder;
    private Context context;
    private SharedPreferences prefs;

    public FlySurface(Context context) {
        super(context);
        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A stored size of 2 gives a divisor of 5, so a 1080-pixel-wide screen gets a 216-pixel
        // square fly; the divisor must stay positive, so size must be below 7.
        sizeInverted = 7 - prefs.getInt("size", 2);
        // Pixels moved per axis each frame; the default size setting of 2 gives 8.
        speed = prefs.getInt("speed", 2) * 2 + 4;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        flyBitmap = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bdea), screenWidth / sizeInverted, screenWidth / sizeInverted);
        backgroundBitmap = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.backfly), screenWidth, screenHeight);
        // Subtracting the fly's size keeps it fully on screen; random.nextInt needs both bounds
        // above zero.
        maxX = screenWidth - flyBitmap.getWidth();
        maxY = screenHeight - flyBitmap.getHeight();
        setRandomDestinationX();
        setRandomDestinationY();
    }

    /**
     * Picks destinationX in 0 to maxX - 1. The fields are static, so every instance shares them.
     */
    private void setRandomDestinationX() {
        destinationX = random.nextInt(maxX);
    }

    private void setRandomDestinationY() {
        destinationY = random.nextInt(maxY);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (canvas != null && flyBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            canvas.drawBitmap(flyBitmap, currentX, currentY, null);
            // Step towards the destination; pick a new one once within one step of it.
            if (currentX < destinationX - speed) {
                currentX += speed;
            } else if (currentX > destinationX + speed) {
                currentX -= speed;
            } else {
                setRandomDestinationX();
            }
            if (currentY < destinationY - speed) {
                currentY += speed;
            } else if (currentY > destinationY + speed) {
                currentY -= speed;
            } else {
                setRandomDestinationY();
            }
        }
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        Bitmap resizedBitmap = null;
        if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            // A 500 by 400 source scaled to 216 square gives factors 0.432 and 0.54, so the aspect
            // ratio is not kept; a null source returns null.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        }
        return resizedBitmap;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        try {
            // SurfaceView skips onDraw by default; clearing this flag lets the invalidate in
            // refresh reach onDraw.
            this.setWillNotDraw(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    public void refresh() {
        this.invalidate();
    }

    public void clicked(float x, float y) {
        // currentX and currentY are the fly's top-left corner, so the accepted box reaches one fly
        // width on every side of that corner, taking in taps left of or above the sprite.
        if (x > currentX - screenWidth / sizeInverted && x < currentX + screenWidth / sizeInverted)
            if (y > currentY - screenWidth / sizeInverted && y < currentY + screenWidth / sizeInverted) {
                try {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                } catch (Exception e) {
                }
                try {
                    // Any player left from an earlier tap is released before the next is made, so
                    // rapid taps don't pile up players.
                    if (mp != null) {
                        mp.release();
                        mp = null;
                    }
                mp = MediaPlayer.create(context, R.raw.smash);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The callback's parameter shadows the field, so the field is reached
                        // through FlySurface.this and cleared.
                        if (FlySurface.this.mp != null) {
                            FlySurface.this.mp.release();
                            FlySurface.this.mp = null;
                        }
                    }
                });
                }
                catch(Exception e){

                }
                catch(Error e){

                }
                // Only the position jumps; the old destination stays, so the fly heads back toward
                // it.
                currentX = random.nextInt(maxX);
                currentY = random.nextInt(maxY);
            }
    }
}
