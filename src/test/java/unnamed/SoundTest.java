package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.javaground.android.AndroidBridgeActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Music and effects through SoundPlayer, MediaCache, HandlePlayer, AudioPlayer and MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SoundTest {
    private ActivityController<AndroidBridgeActivity> app;

    /** Ends the program, so that its game thread doesn't run into the next test. */
    @After
    public void quit() throws InterruptedException {
        if (app != null) {
            // The activity goes through the lifecycle in order. join then waits up to 5 s for the
            // game thread to end.
            app.pause().stop().destroy();
            GameCanvas.thread.join(5000);
        }
    }

    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 60 s, and the assert fails once the deadline passes.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Starts the program and answers its sound prompt with the left soft key: on, or with MOTO-KEYS
     * (the two drawn the other way round) off.
     */
    private void startAnswering(boolean motoKeys) throws InterruptedException {
        // Every media source reports 1000 ms duration and no preparation delay, so MediaPlayer can
        // prepare any file under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = Robolectric.buildActivity(AndroidBridgeActivity.class).setup().visible();
        waitUntil("sound prompt", () -> GameView.instance != null && GameView.instance.sequence != null
                && GameView.instance.sequence.getCurrentIndex() == 0 && LoadingScreen.phase == 4
                && GameContext.rightOption == 3); // drawn: a touch before that finds no soft key
        // The swap is set once the prompt is up. The wait at 527 ensures the touch hits soft keys
        // drawn with it.
        GameContext.leftRightSwapped = motoKeys;
        waitUntil("soft keys drawn", () -> GameContext.leftOption == (motoKeys ? 3 : 2));
        // (10,300) is the bottom-left corner, the left soft key.
        ScreensTest.touch(10, 300);
        waitUntil("press prompt", () -> LoadingScreen.phase == 3);
    }

    @Test
    public void musicPlaysWithSoundOnAndStopsOnPause() throws InterruptedException {
        startAnswering(false);
        GameView view = GameView.instance;
        waitUntil("music", () -> view.soundPlayer != null && view.soundPlayer.isPlaying(0));
        // This advances the main looper 2 s, past the end of the 1000 ms tune. Still playing
        // afterwards means the music loops.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the end of the 1 s tune: it loops
        assertTrue(view.soundPlayer.isPlaying(0));
        app.pause();
        waitUntil("silence", () -> !view.soundPlayer.isPlaying(0));
    }

    @Test
    public void nothingPlaysWhileSoundIsOff() throws InterruptedException {
        startAnswering(true); // No, drawn on the left
        GameView view = GameView.instance;
        assertFalse(GameView.soundEnabled);
        Thread.sleep(500);
        view.playSound((byte) 4);
        assertFalse(view.soundPlayer != null && view.soundPlayer.isPlaying(0));
    }

    @Test
    public void playerRefusesMethodsItsStateDoesNotAllow() {
        // The player's file doesn't exist. In the state it starts in, start is refused and
        // stopping returns false.
        AudioPlayer player = new AudioPlayer(null, "none.wav", "/none.wav");
        assertFalse(PlayerMethod.start.isAllowedFor(player));
        assertFalse(player.stopPlayback());
        assertEquals(200, player.getState());
    }
}
