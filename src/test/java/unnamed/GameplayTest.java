package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;

import com.javaground.android.AndroidBridgeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays story levels in the running program, reached by touches from its start. The test reads and
 * sets game state only between two frames, on the game thread: after each frame the game asks the
 * host's surface for a canvas, and this test's surface first runs the queued work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class GameplayTest {
    /**
     * Tasks are queued by the test thread and run on the game thread by the proxy surface holder.
     */
    private final Queue<FutureTask<?>> work = new ConcurrentLinkedQueue<>();
    private GameplayScreen game;

    /**
     * Blocks until the game thread's next surface call runs the task, for at most 30 seconds; an
     * exception thrown by the task comes back wrapped in an ExecutionException.
     */
    private <T> T between(Callable<T> task) throws Exception {
        FutureTask<T> f = new FutureTask<>(task);
        work.add(f);
        return f.get(30, TimeUnit.SECONDS);
    }

    /** Waits for done, closing the first-time tips (state 5) with the left soft key on the way. */
    private void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!between(done)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Tips are only closed once a level has been reached; (10, 300) is the left soft key
            // at the bottom left.
            if (game != null && between(() -> GameContext.gameState == 5)) {
                ScreensTest.touch(10, 300);
            }
            Thread.sleep(50);
        }
    }

    private void touchRow(int row) throws Exception {
        // The row's y is read on the game thread; the offsets put the touch inside the item.
        ScreensTest.touch(GameView.itemX + 20, between(() -> GameView.itemY[row]) + 10);
    }

    /**
     * Starts the program, opens Play, types the menu cheat keys ('*' top left, '#' top right) and
     * touches Story Mode; then passes the level intro and banner with the left soft key.
     */
    private void play(String cheat) throws Exception {
        // as in a fresh process: earlier tests in this JVM leave these statics behind
        GameContext.savedLevel = 1;
        GameContext.menuSelection = 0;
        MenuCanvas.screenState = 0;
        MenuCanvas.healthCheat = false;
        Robolectric.buildActivity(AndroidBridgeActivity.class).setup().visible();
        // Every SurfaceHolder method, whatever its name, runs the queued work and returns null, so
        // the game never gets a canvas here.
        ActivityHolder.setSurfaceHolder((SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    for (Runnable r; (r = work.poll()) != null; ) {
                        r.run();
                    }
                    return null;
                }));
        waitUntil("sound prompt", () -> GameView.instance != null && GameView.instance.sequence != null
                && GameView.instance.sequence.getCurrentIndex() == 0 && LoadingScreen.phase == 4
                && GameContext.rightOption == 3); // drawn: a touch before that finds no soft key
        ScreensTest.touch(470, 300); // sound off
        waitUntil("press prompt", () -> LoadingScreen.phase == 3);
        ScreensTest.touch(240, 160);
        waitUntil("main menu", () -> GameView.instance.sequence.getCurrentIndex() == 1 && MenuCanvas.screenState == 0);
        touchRow(0);
        waitUntil("play menu", () -> MenuCanvas.screenState == 7);
        for (char c : cheat.toCharArray()) {
            // '*' is touched at x 95 and '#' at x 440, both at y 50.
            ScreensTest.touch(c == '*' ? 95 : 440, 50);
        }
        touchRow(0);
        waitUntil("level", () -> GameView.instance.sequence.getCurrentIndex() == 2 && GameContext.gameState == 8);
        // items is private, so it is read by reflection; index 2 is the level screen, matching
        // getCurrentIndex() == 2.
        Field items = SequenceController.class.getDeclaredField("items");
        items.setAccessible(true);
        game = (GameplayScreen) ((GameScreen[]) items.get(GameView.instance.sequence))[2];
        passIntro();
    }

    /** Passes intro, banner and tips until play has run two frames (the first spawns a pickup and its tip). */
    private void passIntro() throws Exception {
        // -1 stands for "in play but fewer than two frames run", which keeps the loop going; only
        // states 8, 6 and 5 get a soft-key touch.
        for (int state; (state = between(() -> GameContext.gameState != 4 ? GameContext.gameState
                : game.elapsedFrames > 1 ? 4 : -1)) != 4; Thread.sleep(300)) {
            if (state == 8 || state == 6 || state == 5) {
                ScreensTest.touch(10, 300);
            }
        }
    }

    /** One still kind-0 enemy dx ahead of the player, no other enemy, shot or pickup; returns the score. */
    private int enemyAhead(int dx) throws Exception {
        return between(() -> {
            game.pickups[0].alive = false;
            for (Enemy e : game.enemies) {
                e.alive = false;
                for (Shot shot : e.shots) {
                    shot.active = false;
                }
            }
            Enemy e = game.enemies[0];
            e.alive = true;
            e.frame = e.speed = e.kind = 0;
            e.state = e.health = 1;
            // The enemy's box is dx pixels right of the player's x, at the same y, and 40 by 28 in
            // size.
            e.bounds.setBounds(game.player.bounds.x + dx, game.player.bounds.y, 40, 28);
            return game.context.levelScore;
        });
    }

    /** Ends the program as the menu's Exit does, on the game thread, so that it stops cleanly. */
    @After
    public void exit() throws Exception {
        between(() -> {
            GameView.destroy();
            return null;
        });
    }

    @Test
    public void shotsKillEnemiesContactHurtsAndDeathEndsTheGame() throws Exception {
        play("");
        PlayerActor p = game.player;
        int score = enemyAhead(150);
        ScreensTest.touch(GameplayScreen.spriteX[4] + 28, GameplayScreen.spriteY[4] + 28); // fire
        waitUntil("enemy shot down", () -> game.context.levelScore != score);
        // Shooting down one kind-0 enemy adds exactly 10 to the level score.
        assertEquals(score + 10, (int) between(() -> game.context.levelScore));
        // a touch on the fire button's padded edge is released where it was pressed
        ScreensTest.touch(GameplayScreen.spriteX[4] - 30, GameplayScreen.spriteY[4] + 10);
        // Shift binds before &, so this tests heldKeys & 32 (bit 5); it must be clear once the
        // edge touch is released.
        assertEquals(0, (int) between(() -> game.heldKeys & 1 << 21 - 16));

        int health = between(() -> p.health);
        enemyAhead(0);
        waitUntil("contact", () -> p.health != health);
        assertEquals(health - 1, (int) between(() -> p.health));

        // At health 1, one contact ends the game (state 9).
        between(() -> p.health = 1);
        enemyAhead(0);
        waitUntil("game over", () -> GameContext.gameState == 9);
    }

    @Test
    public void levelLengthCompletesTheLevelSavesProgressAndTheBossShoots() throws Exception {
        play("*##**#**#"); // cheat on, level 3, no contact damage
        assertEquals(3, (int) between(() -> (int) GameContext.level));
        // The next frame reaches 1800 and ends the level.
        between(() -> game.elapsedFrames = 1799); // level 3 ends at frame 1800
        waitUntil("level complete", () -> GameContext.gameState == 13 && !game.winFlash);
        // The saved record holds the next level as a byte, then the score as a big-endian int,
        // ByteBuffer's default order.
        ByteBuffer saved = ByteBuffer.wrap(between(() -> GameView.instance.loadData(1)));
        assertEquals(4, saved.get());
        assertEquals((int) between(() -> GameContext.score), saved.getInt());

        ScreensTest.touch(10, 300); // next level: the boss
        waitUntil("level 4", () -> GameContext.gameState == 8);
        passIntro();
        // The player stays out of the boss's reach while it fires and is in it on the next frame,
        // the shot frame (a player in reach as the shot starts takes it with no damage). It is
        // checked on every frame, as a boss with a short cycle fires every second frame.
        long end = System.currentTimeMillis() + 60000;
        while (!between(() -> {
            Enemy boss = game.enemies[0];
            Box hit = game.player.hitBoxes[0];
            boolean fired = boss.frame == 0 && Arrays.stream(boss.shots).anyMatch(s -> s.active);
            // This centres the hit box vertically on the boss's contact box, 80 px lower unless a
            // shot has just started. For example, with the box at y 100, height 60 and a hit
            // height of 20, the target is 120, or 200 when nothing has fired.
            int dy = boss.contactBox.y + (boss.contactBox.height - hit.height) / 2 + (fired ? 0 : 80) - hit.y;
            hit.y += dy;
            game.player.bounds.y += dy;
            // The loop ends on the first damage; the boss shot is expected to leave exactly 28.
            return game.player.health < 30;
        })) {
            assertTrue("timed out waiting for boss shot", System.currentTimeMillis() < end);
        }
        assertEquals(28, (int) between(() -> game.player.health));
    }
}
