/*
 * Runs the game's Android activity under Robolectric and plays a step script against it, saving
 * screenshots from a 480x320 bitmap. The script comes from the file named by the script property,
 * else from the steps property, else from a default that waits 8 seconds and shoots "start".
 * Screen stands in for the host surface and is handed to ActivityHolder between create and start,
 * so the game draws into its bitmap. The main looper is paused, so posted main-thread work runs
 * only during wait steps. The loop stops after any step that leaves the activity finishing;
 * otherwise the activity is torn down once the script ends.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.javaground.android.AndroidBridgeActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.ActivityHolder;

/**
 * Starts the program the way the Android host does, under Robolectric, and drives it with a script:
 * {@code mvn -q test -Dtest=Launch -Dscript=FILE} (or {@code -Dsteps="wait 3000; shot start"}).
 * Steps: wait MS, tap X Y, key NAME (an Android key name such as BACK), shot NAME
 * (target/shots/NAME.png), pause, resume. This is the program's start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launch {
    /** The host's surface: its canvas draws into the screen bitmap. */
    public static class Screen implements SurfaceHolder {
        /**
         * The 480x320 size must match the frame reported by getSurfaceFrame and the copy made in
         * save; changing one means changing all three.
         */
        final Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        /**
         * Hands out the same canvas on every call and locks nothing; the monitor is released on
         * return, so drawing on the canvas is not held off while save runs.
         */
        public synchronized Canvas lockCanvas() { return canvas; }
        public synchronized Canvas lockCanvas(Rect dirty) { return canvas; }
        /**
         * Posting does nothing, because every draw already landed in the bitmap; a shot shows
         * whatever was drawn last.
         */
        public void unlockCanvasAndPost(Canvas c) { }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        /**
         * No real Surface exists here, so callers get null.
         */
        public Surface getSurface() { return null; }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 320); }

        /**
         * Copies the ARGB pixels into an RGB image, which drops alpha, and writes it as PNG; it
         * shares the monitor with lockCanvas.
         */
        synchronized void save(File file) throws Exception {
            BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[480 * 320];
            // A stride of 480 equals the row width, so rows are packed back to back in the
            // 153600-int array.
            bitmap.getPixels(pixels, 0, 480, 0, 0, 480, 320);
            image.setRGB(0, 0, 480, 320, pixels, 0, 480);
            ImageIO.write(image, "png", file);
        }
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        // A script file wins over the steps property; its bytes are decoded with the platform's
        // default charset.
        String steps = script != null ? new String(Files.readAllBytes(Paths.get(script)))
                : System.getProperty("steps", "wait 8000; shot start");
        // Every media source reports a 1000 ms duration and no preparation delay, so the shadow
        // player has media info for each sound the game opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<AndroidBridgeActivity> controller =
                Robolectric.buildActivity(AndroidBridgeActivity.class).create();
        Screen screen = new Screen();
        // Installed after create but before start and resume, so the holder is in place when the
        // activity comes up.
        ActivityHolder.setSurfaceHolder(screen);
        // postCreate gets no saved state, as in a fresh launch.
        controller.start().postCreate(null).resume().visible();
        AndroidBridgeActivity activity = controller.get();
        // The path is relative to the working directory; under mvn that is the project root, so
        // shots land in target/shots.
        File shots = new File("target/shots");
        shots.mkdirs();
        // Steps are split on semicolons and newlines, so "wait 3000; shot start" gives two steps;
        // blank pieces and pieces starting with # are skipped.
        for (String line : steps.split("[;\n]")) {
            // Trimming first means an empty piece splits to a single empty string, which the
            // isEmpty check then skips.
            String[] step = line.trim().split("\\s+");
            if (step[0].isEmpty() || step[0].startsWith("#")) {
                continue;
            }
            System.out.println("step: " + line.trim());
            switch (step[0]) {
                case "wait":
                    // Waits in real time and idles the paused main looper about every 20 ms so
                    // posted tasks run, ending early if the activity finishes; wait 3000 gives at
                    // most about 150 rounds.
                    for (long end = System.currentTimeMillis() + Long.parseLong(step[1]);
                            System.currentTimeMillis() < end && !activity.isFinishing(); ) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(20);
                    }
                    break;
                case "tap":
                    float x = Float.parseFloat(step[1]);
                    float y = Float.parseFloat(step[2]);
                    long now = SystemClock.uptimeMillis();
                    // Down and up share the down time now, and the up's event time is now + 150 to
                    // match the real 150 ms sleep between them.
                    activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    Thread.sleep(150);
                    activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
                    break;
                case "key":
                    // The name gets the KEYCODE_ prefix, so "key BACK" looks up KEYCODE_BACK.
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + step[1]);
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    Thread.sleep(150);
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                case "shot":
                    // "shot start" writes target/shots/start.png; a shot step with no name throws
                    // ArrayIndexOutOfBoundsException.
                    File file = new File(shots, step[1] + ".png");
                    screen.save(file);
                    System.out.println("shot: " + file.getPath());
                    break;
                case "pause":
                    controller.pause();
                    break;
                case "resume":
                    controller.resume();
                    break;
                default:
                    // An unknown step name ends the run with an exception.
                    throw new IllegalArgumentException("unknown step: " + line);
            }
            // Checked after every step, so later steps are never sent to an activity that has
            // already finished.
            if (activity.isFinishing()) {
                System.out.println("the game has exited");
                break;
            }
        }
        // The lifecycle is torn down only when the game did not exit by itself.
        if (!activity.isFinishing()) {
            controller.pause().stop().destroy();
        }
    }
}
