package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.javaground.android.AndroidBridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays levels with the program's own parts: the activity starts the game and loads the packs, a
 * GameScreen2 loads the level as the loading screen does, and each step is one updateGame tick.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-mdpi")
public class GameplayTest {
    private final CanvasGraphics g = new CanvasGraphics(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));

    private GameScreen2 play(int level) throws InterruptedException {
        Robolectric.buildActivity(AndroidBridgeActivity.class).setup();
        for (int i = 0; i < 200 && GameScreen3.frameCount <= 11; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        GameScreen2 game = new GameScreen2();
        game.loadImages(false);
        GameScreen3.cursorX = 0;
        GameScreen3.healthValue = (byte) level;
        game.loadLevel();
        game.stageFlagO = game.stageFlagP = game.stageFlagQ = 1; // no first-time tips
        GameScreen3.cursorY = 4;
        return game;
    }

    private static void place(MenuSlot actor, int x, int y, int w, int h) {
        actor.bounds.setBounds(x, y, w, h);
    }

    private static PooledHolder enemyAt(GameScreen2 game, int x, int y) {
        PooledHolder enemy = game.enemies[0];
        enemy.alive = true;
        enemy.kind = 0;
        enemy.state = 1;
        enemy.frame = 0;
        enemy.health = 1;
        enemy.speed = 0;
        place(enemy, x, y, 40, 40);
        return enemy;
    }

    @Test
    public void shotDestroysEnemyAndAddsScore() throws Exception {
        GameScreen2 game = play(1);
        Pool p = game.player;
        PooledHolder enemy = enemyAt(game, Math.max(p.bounds.x + p.bounds.width, p.bounds.x + p.capacity) + 10, p.bounds.y);
        game.onButton(21);
        for (int i = 0; i < 10 && enemy.state != 0; i++) {
            game.updateGame();
        }
        assertEquals(0, enemy.state);
        assertEquals(10, game.engine.scrollOffset);
    }

    @Test
    public void enemyContactCostsHealthAndDeathRaisesGameOver() throws Exception {
        GameScreen2 game = play(1);
        Pool p = game.player;
        int health = p.health;
        enemyAt(game, p.bounds.x, p.bounds.y);
        game.updateGame();
        assertEquals(health - 1, p.health);

        p.health = 1;
        enemyAt(game, p.bounds.x, p.bounds.y);
        game.updateGame();
        game.updateGame();
        assertEquals(9, GameScreen3.fireState);
        game.draw(g);
        assertEquals(9, GameScreen3.cursorY);
    }

    @Test
    public void levelLengthCompletesLevelAndSavesProgress() throws Exception {
        GameScreen2 game = play(1);
        game.elapsedFrames = 1199;
        game.updateGame();
        assertEquals(21, GameScreen3.cursorY);
        assertEquals(2, GameScreen3.healthValue);
        for (int i = 0; i < 3; i++) {
            game.draw(g);
        }
        assertEquals(13, GameScreen3.cursorY);
        assertEquals(2, GameScreen3.currentMode);
        assertEquals(GameScreen3.score, GameScreen3.idleCounter);
    }

    @Test
    public void bossShotHurtsThePlayer() throws Exception {
        GameScreen2 game = play(4);
        game.updateGame();
        PooledHolder boss = game.enemies[0];
        assertEquals(4, boss.kind);
        boolean hit = false;
        for (int i = 0; i < 300 && !hit; i++) {
            Pool p = game.player;
            p.health = 30;
            p.state = 7;
            place(p, boss.mover.x, boss.mover.y, boss.mover.width, boss.mover.height);
            p.slots[0].setBounds(boss.mover.x, boss.mover.y, boss.mover.width, boss.mover.height);
            game.updateGame();
            hit = p.health <= 28;
        }
        assertTrue(hit);
    }
}
