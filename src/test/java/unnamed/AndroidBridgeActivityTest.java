package unnamed;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.javaground.android.AndroidBridgeActivity;

import java.util.concurrent.atomic.AtomicInteger;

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
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        ActivityHolder.setSurfaceHolder(new SurfaceHolder() {
            public Canvas lockCanvas() { return canvas; }
            public Canvas lockCanvas(Rect dirty) { return canvas; }
            public void unlockCanvasAndPost(Canvas c) { frames.incrementAndGet(); }
            public void addCallback(Callback callback) { }
            public void removeCallback(Callback callback) { }
            public boolean isCreating() { return false; }
            public void setType(int type) { }
            public void setFixedSize(int width, int height) { }
            public void setSizeFromLayout() { }
            public void setFormat(int format) { }
            public void setKeepScreenOn(boolean screenOn) { }
            public Surface getSurface() { return null; }
            public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 320); }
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
