package unnamed;

import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import com.javaground.android.AndroidBridgeActivity;

import java.util.concurrent.atomic.AtomicInteger;

import launcher.Launch;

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
        AtomicInteger frames = new AtomicInteger();
        ActivityHolder.setSurfaceHolder(new Launch.Screen() {
            @Override
            public void unlockCanvasAndPost(Canvas c) {
                frames.incrementAndGet();
            }
        });
        app.start().postCreate(null).resume().visible();
        long end = System.currentTimeMillis() + 20000;
        while (frames.get() < 30 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("frames presented: " + frames.get(), frames.get() >= 30);
        app.pause().stop().destroy();
        GameCanvas.thread.join(5000);
        assertTrue(app.get().isFinishing());
    }
}
