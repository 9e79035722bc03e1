/*
 * Checks drawing through CanvasGraphics onto a bitmap canvas, the default font's paint style, RGB
 * image creation from a pixel array too short for its size, and GameCanvas.writeCrc against
 * java.util.zip.CRC32.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformTest {
    /**
     * Opaque red in ARGB.
     */
    private static final int RED = 0xFFFF0000;

    @Test
    public void clipHoldsAcrossTranslucentDrawAndSetClipClips() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        CanvasGraphics g = new CanvasGraphics(new Canvas(bitmap));
        int[] pixels = new int[10 * 10];
        java.util.Arrays.fill(pixels, 0xFF0000FF);
        // Alpha 128 applies to the blue image; the red fill drawn afterwards must still read back
        // fully opaque at (60,60).
        g.setAlpha(128);
        g.drawImage(GameImage.createRGBImage(pixels, 10, 10, false), 5, 5, 20);
        g.setColor(0xFF0000);
        g.fillRect(50, 50, 20, 20);
        assertEquals(RED, bitmap.getPixel(60, 60));

        g.translate(10, 10);
        // After translate(10,10), this clip covers bitmap pixels 10 to 19 on each axis, so the
        // oversized green fill shows at (15,15) and leaves the red at (60,60).
        g.setClip(0, 0, 10, 10);
        g.setColor(0x00FF00);
        g.fillRect(-10, -10, 100, 100);
        assertEquals(0xFF00FF00, bitmap.getPixel(15, 15));
        assertEquals(RED, bitmap.getPixel(60, 60));
    }

    @Test
    public void textIsFilledAndAFailedImageIsStillAnImage() {
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        CanvasGraphics g = new CanvasGraphics(new Canvas(bitmap));
        g.drawChars("Paused".toCharArray(), 0, 6, 0, 0, 20);
        assertEquals(Paint.Style.FILL, GameFont.getDefaultFont().getPaint().getStyle());

        // One pixel for a 10x10 image must still give a non-null image.
        assertNotNull(GameImage.createRGBImage(new int[1], 10, 10, false)); // too few pixels for 10x10
    }

    @Test
    public void writeCrcGivesTheCrc32OfThePlteChunk() {
        // Six data bytes are followed by four zero bytes that writeCrc fills; the expected CRC
        // covers "PLTE" plus the six data bytes, read back big-endian from bytes 6 to 9.
        byte[] data = {1, 2, 3, 4, 5, 6, 0, 0, 0, 0};
        GameCanvas.writeCrc(data);
        CRC32 crc = new CRC32();
        crc.update("PLTE".getBytes());
        crc.update(data, 0, 6);
        long written = ((data[6] & 0xFFL) << 24) | ((data[7] & 0xFF) << 16) | ((data[8] & 0xFF) << 8) | (data[9] & 0xFF);
        assertEquals(crc.getValue(), written);
    }
}
