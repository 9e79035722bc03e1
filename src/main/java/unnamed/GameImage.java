/*
 * Wraps an Android Bitmap as a game image and builds such images from resources, streams, byte
 * arrays or ARGB pixel arrays. Only mutable bitmaps get a Canvas and CanvasGraphics to draw onto
 * them, and a BitmapDrawable is made lazily. Byte data goes to BitmapFactory first, and to
 * PngDecoder only when that fails and the data has a PNG signature.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.javaground.android.AndroidBridgeActivity;

import java.io.IOException;
import java.io.InputStream;

public class GameImage {
    private BitmapDrawable drawable;
    private Bitmap bitmap;
    private Canvas canvas;
    private CanvasGraphics graphics;

    /**
     * graphics stays null for immutable or null bitmaps, so getGraphics is meant for images from
     * create or other mutable bitmaps.
     */
    protected GameImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null && bitmap.isMutable()) {
            canvas = new Canvas(bitmap);
            graphics = new CanvasGraphics(canvas);
        }

        ActivityHolder.bind(this);
    }


    /**
     * The new bitmap is filled with opaque white instead of its initial transparent pixels.
     */
    public static GameImage create (final int width, final int height, final Bitmap.Config mode ) {

        final Bitmap bitmap = Bitmap.createBitmap(width, height, mode);
        bitmap.eraseColor(0xFFFFFFFF);
        return new GameImage(bitmap);

    }

    /**
     * Scans from the last pixel and stops at the first one whose alpha byte is below 0xFF.
     */
    public static boolean hasNonOpaquePixel(int[] pixels) {
        for (int i = pixels.length - 1; i >= 0; i--) {
            if ((pixels[i] & 0xFF000000) != 0xFF000000)
                return true;
        }
        return false;
    }

    public static GameImage createImage(InputStream inputStream) {
        final byte[] bytes = AndroidBridgeActivity.readAllBytes(inputStream);
        return createImage(bytes, 0, bytes.length);
    }

    /**
     * Factory method used to create Image objects from embedded resources.
     *
     * @param name path of the resource, relative paths are placed under /res/raw
     * @return the Image
     * @throws IOException if the resource is not found
     */
    public static GameImage createImage(String name) throws IOException {
        // Relative names are moved under /res/raw: "logo.png" becomes "/res/raw/logo.png" and
        // "/img/a.png" becomes "/res/raw/img/a.png".
        if (!name.startsWith("/res/raw")) {
            final StringBuffer sb = new StringBuffer();
            sb.append("/res/raw");
            if (!name.startsWith("/"))
                sb.append('/');
            name = sb.append(name).toString(); }
        final InputStream inputStream = GameImage.class.getResourceAsStream(name);
        if (inputStream==null)
            throw new IOException ("Image.createImage failed, resource not found: " + name);
        try {
            return createImage(inputStream);
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException ignored) {
            }
        }
    }

    public static GameImage createImage(final byte[] buffer, final int offset, final int length) {

        final int capacity = buffer.length;
        // Only the upper bound is checked; offset 10 with length 20 on a 25-byte buffer fails
        // because 30 > 25.
        if (offset + length > capacity)
            throw new ArrayIndexOutOfBoundsException("Failed to create image, invalid offset/length: "
                    + offset + " + " + length + " > " + capacity);

        final Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, offset, length);
        final GameImage result;
        if (bitmap == null) {
            if (PngDecoder.hasSignature(buffer, offset, length))
                result = new PngDecoder(buffer, offset, length).toImage();
            else
                throw new IllegalArgumentException("Failed to decode image!");

        } else
            result = new GameImage(bitmap);

        return result;

    }

    public static GameImage createRGBImage (int [] rgb , int width,
                                            int height, boolean processAlpha) {
        // ARGB_8888 is used only when alpha is requested and some pixel is not fully opaque;
        // otherwise RGB_565 halves the memory per pixel.
        final boolean hasAlpha = processAlpha && hasNonOpaquePixel(rgb);
        final Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(rgb, width, height,
                    hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } catch (Throwable th) {
            System.out.println("Exception in createRGBImage: " +
                    (rgb == null ? rgb : (rgb.length + " " + width + " " + height)));
            th.printStackTrace();
            // Any failure, including a null array, is printed and yields an image with no bitmap
            // instead of an exception.
            return new GameImage( null);
        }

        return new GameImage(bitmap);

    }

    public CanvasGraphics getGraphics() {
        graphics.setCanvas(canvas);
        return graphics;
    }

    /**
     * Built once and cached; dithering, anti-aliasing and filtering are off so scaled pixels stay
     * unsmoothed.
     */
    protected BitmapDrawable getDrawable() {
        if (drawable == null) {
            drawable = new BitmapDrawable(bitmap);
            drawable.setDither(false);
            drawable.setAntiAlias(false);
            drawable.setFilterBitmap(false);
        }
        return drawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getWidth() {
        return bitmap.getWidth();
    }
}
