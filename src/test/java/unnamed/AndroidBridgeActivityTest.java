/*
 * Starts the game through its Android activity under the same 480x320 landscape setup the launcher
 * uses. One test counts the frames posted to a Screen subclass and then checks that the activity
 * is finishing after teardown. The other pauses and resumes while the intro is in its layout
 * stage, then checks that the layout's bottom edge equals the screen height once the intro ends.
 * Both join the game thread after destroy so it does not outlive the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import com.javaground.android.AndroidBridgeActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import launcher.Launch;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidBridgeActivityTest {

    @Test
    public void startedByTheHostTheGameThreadDrawsFrames() throws InterruptedException {
        ActivityController<AndroidBridgeActivity> app = Robolectric.buildActivity(AndroidBridgeActivity.class).create();
        // a descriptor without the optional key-swap and partner-logo properties
        Map<Object, Object> descriptor = new HashMap<Object, Object>(AndroidBridgeActivity.j());
        descriptor.remove("MOTO-KEYS");
        descriptor.remove("IsZapaKLogoEnable");
        GameMIDlet.instance.setProperties(descriptor);
        AtomicInteger frames = new AtomicInteger();
        // Only posting is overridden, so drawing still goes into the inherited bitmap while each
        // post bumps the counter.
        ActivityHolder.setSurfaceHolder(new Launch.Screen() {
            @Override
            public void unlockCanvasAndPost(Canvas c) {
                frames.incrementAndGet();
            }
        });
        app.start().postCreate(null).resume().visible();
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms for up to 20 s of real time until 30 frames have been posted.
        while (frames.get() < 30 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("frames presented: " + frames.get(), frames.get() >= 30);
        app.pause().stop().destroy();
        // Waits up to 5 s for the game thread to end after destroy.
        GameCanvas.thread.join(5000);
        assertTrue(app.get().isFinishing());
    }

    @Test
    public void aPauseInTheIntroAfterItsLayoutStageLaysTheScreenOutOnce() throws InterruptedException {
        ActivityController<AndroidBridgeActivity> app =
                Robolectric.buildActivity(AndroidBridgeActivity.class).setup().visible();
        // A load progress strictly between 11 and 25 while the intro plays is the window this test
        // pauses in.
        SoundTest.waitUntil("layout stage", () -> GameView.instance != null && GameView.instance.introPlaying
                && GameContext.loadProgress > 11 && GameContext.loadProgress < 25);
        app.pause().resume(); // the intro starts its stages again
        SoundTest.waitUntil("intro end", () -> !GameView.instance.introPlaying);
        // After the intro restarts, bottomY must equal screenHeight.
        assertEquals(GameContext.screenHeight, Layout.bottomY);
        app.pause().stop().destroy();
        GameCanvas.thread.join(5000);
    }
}
