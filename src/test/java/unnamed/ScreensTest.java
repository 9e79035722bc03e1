package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.javaground.android.AndroidBridgeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start-up screens and the menus, driven by touches through the activity's view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ScreensTest {

    /**
     * Each event is followed by 250 ms so the game thread handles the press before the release and
     * the next touch.
     */
    static void touch(int x, int y) throws InterruptedException {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            ActivityHolder.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            Thread.sleep(250);
        }
    }

    private static void touchRow(int row) throws InterruptedException {
        // The offsets land inside the row's item box rather than on its edge.
        touch(GameView.itemX + 20, GameView.itemY[row] + 10);
    }

    /** The menu sets shownMenuState to its state once it has drawn it, with that state's touch targets. */
    private static void waitState(int state) throws InterruptedException {
        SoundTest.waitUntil("menu state " + state, () -> GameView.instance.sequence.getCurrentIndex() == 1
                && MenuCanvas.screenState == state && GameContext.shownMenuState == state && GameView.itemY != null);
        Thread.sleep(300); // shownMenuState starts at 0, so state 0 may pass before its first frame
    }

    @Test
    public void menusOpenByTouchAndBackReturns() throws InterruptedException {
        ActivityController<AndroidBridgeActivity> app =
                Robolectric.buildActivity(AndroidBridgeActivity.class).setup().visible();
        SoundTest.waitUntil("sound prompt", () -> GameView.instance != null && GameView.instance.sequence != null
                && GameView.instance.sequence.getCurrentIndex() == 0 && LoadingScreen.phase == 4
                && GameContext.rightOption == 3); // drawn: a touch before that finds no soft key
        touch(10, 300); // left soft key: sound on
        SoundTest.waitUntil("press prompt", () -> LoadingScreen.phase == 3);
        touch(240, 160);
        waitState(0);

        touchRow(1); // options
        waitState(1);
        boolean sound = GameView.soundEnabled;
        touchRow(0); // sound on/off
        SoundTest.waitUntil("sound toggled", () -> GameView.soundEnabled != sound);
        // The text id is 10 while sound is on and 11 while it is off.
        assertEquals(GameView.soundEnabled ? 10 : 11, GameContext.soundTextId);
        // With the 480x320 landscape qualifier, (470,300) is the bottom-right corner, the right
        // soft key.
        touch(470, 300); // right soft key: back
        waitState(0);

        touchRow(2); // help
        waitState(2);
        ScrollingText text = GameView.instance.scrollingText;
        // The help text is longer than the screen, so the down arrow must show. Scrolling moves
        // scrollOffset below 0.
        assertTrue(text.showDownArrow);
        touch(GameView.buttonX[GameView.BTN_OPT_2] + 20, GameView.buttonY[GameView.BTN_OPT_2] + 20);
        SoundTest.waitUntil("help scrolled", () -> text.scrollOffset < 0);
        touch(470, 300);
        waitState(0);

        touchRow(GameView.itemY.length - 1); // exit
        waitState(4);
        // A left option other than -1 means the confirmation's soft key has been drawn.
        assertNotEquals(-1, GameContext.leftOption);
        touch(10, 300); // yes
        SoundTest.waitUntil("activity finished", () -> app.get().isFinishing());
    }

    @Test
    public void wrappingBackFromTheFirstEntryShowsTheLastInAPaintedSlot() {
        ListMenu menu = new ListMenu(null);
        menu.rows = new MenuPage[] {new MenuPage(menu)};
        menu.rows[0].itemCount = 8; // nine entries, one of them removed: six painted slots of seven
        // Slot 6 holds -1, the unpainted slot.
        menu.visibleIndexes = new int[] {0, 1, 2, 3, 4, 5, -1};
        menu.visibleCount = 6;
        // Going back from entry 0 wraps to the last entry, 7. The six painted slots then hold 2 to
        // 7: slot 0 gets 2 and slot 5 gets 7.
        menu.selectPrevious(0);
        assertEquals(7, menu.visibleIndexes[5]);
        assertEquals(2, menu.visibleIndexes[0]);
    }

    @Test
    public void aGlyphWiderThanTheLineTakesALineOfItsOwn() throws InterruptedException {
        int[] lines = new int[1];
        // Line width 1 is narrower than any glyph, so each W needs its own line.
        Thread layout = new Thread(() -> lines[0] = new TextLayout(null).layout(new BitmapFont(), "WW", 1));
        layout.setDaemon(true); // a layout that never ends is left behind, and the test fails
        layout.start();
        // If the layout is still running after 10 s, lines[0] stays 0 and the assert fails.
        layout.join(10000);
        assertEquals(2, lines[0]);
    }
}
