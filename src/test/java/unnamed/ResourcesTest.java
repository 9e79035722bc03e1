/*
 * Loads entries from the shipped resource packs by numeric id and checks an image, sprite sets,
 * strings, a bitmap font and tile maps. It also covers a hand-built PNG, the sprite mirror bit and
 * the exceptions thrown for missing entries. The png and chunk helpers build minimal PNG streams
 * in memory. changed scans a bitmap region for any pixel that is not opaque white.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shipped packs read through the game's own readers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {

  @Test
  public void chunkedPackLoadsImageSpritesAndStrings() {
    GameImage backdrop = Resources.getImage(4096);
    assertEquals(480, backdrop.getWidth());
    Sprite[] buttons = Resources.loadSprites(10240);
    assertEquals(6, buttons.length);
    assertEquals(56, buttons[0].getWidth(0));
    assertNotNull(buttons[0].image);
    CompressedStrings text = Resources.loadStrings(1028);
    assertEquals("Play", text.get(14));
    assertEquals("leaderboard", text.get(53));
  }

  @Test
  public void fontMeasuresAndDrawsString() {
    BitmapFont font = new BitmapFont();
    font.setGlyphs(Resources.loadSprites(19456));
    assertTrue(font.getHeight() > 10);
    int width = font.stringWidth("Paused");
    assertTrue(width > 30);
    GameImage image = GameImage.create(100, 40, Bitmap.Config.ARGB_8888);
    // The region checked later runs from x = 50 - width/2 for width pixels and from y = 20 down
    // for the font height.
    font.drawString(image.getGraphics(), "Paused", 50, 20, 17);
    assertTrue(changed(image.getBitmap(), 50 - width / 2, 20, width, font.getHeight()));
  }

  @Test
  public void tileMapsLoadAndDrawFromChunkedAndPlainPacks() {
    TileMap small = new TileMap();
    small.loadSprites(new int[] {40961});
    small.load(40960);
    assertEquals(11, small.maps.length);
    // The tile box expected at (17,98) is also used to pick the pixel sampled after drawing.
    TileRect box = small.getTilePosition(false, 7, 0, 1, 0, 0);
    assertEquals(17, box.x);
    assertEquals(98, box.y);
    GameImage image = GameImage.create(100, 140, Bitmap.Config.ARGB_8888);
    small.drawMap(image.getGraphics(), new TileDrawer(0, 0), false, 7, 0, 0, 0, 1);
    // Samples the centre of that tile box after drawMap.
    assertEquals(0xFF1E88E5, image.getBitmap().getPixel(box.x + box.width / 2, box.y + box.height / 2));

    TileMap large = new TileMap();
    large.loadSprites(new int[] {13312});
    large.load(16384);
    assertEquals(11, large.maps.length);
  }

  @Test
  public void pngDecoderReadsGreyAndTruecolourWithTransparency() throws Exception {
    // Filter byte 0 leaves the row as is, so the grey sample 255 must read back as opaque white.
    byte[] grey = png(0, new byte[] {0, (byte) 255}, null); // filter byte, then one white pixel
    assertEquals(0xFFFFFFFF, new PngDecoder(grey, 0, grey.length).toImage().getBitmap().getPixel(0, 0));
    // Colour type 2 is truecolour; six zero bytes of tRNS mark black as transparent, so the red
    // pixel stays opaque.
    byte[] red = png(2, new byte[] {0, (byte) 255, 0, 0}, new byte[6]); // black is the transparent colour
    assertEquals(0xFFFF0000, new PngDecoder(red, 0, red.length).toImage().getBitmap().getPixel(0, 0));
  }

  @Test
  public void spriteMirrorFlagIsOneBit() {
    Sprite sprite = new Sprite();
    // The 0x8003 value must split into the mirror bit set and flags of 3.
    sprite.loadFromShorts(new short[] {0, 0, 0, 0, 8, 8, 0, 0, (short) 0x8003, 0});
    assertEquals(1, sprite.mirrored);
    assertEquals(3, sprite.flags);
  }

  /** A 1x1 PNG of the colour type, with an optional tRNS chunk; CRCs are left zero. */
  private static byte[] png(int colorType, byte[] row, byte[] trns) throws IOException {
    // The fixed eight-byte PNG signature.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
    // Width and height of 1 as big-endian ints, bit depth 8, the colour type, then zero for
    // compression, filter and interlace.
    chunk(out, "IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, (byte) colorType, 0, 0, 0});
    if (trns != null) chunk(out, "tRNS", trns);
    ByteArrayOutputStream idat = new ByteArrayOutputStream();
    // Closing the deflater finishes the zlib stream before its bytes are taken for IDAT.
    try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
      z.write(row);
    }
    chunk(out, "IDAT", idat.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    // Writes a big-endian length, the four-byte type, the data, and a zero CRC.
    DataOutputStream d = new DataOutputStream(out);
    d.writeInt(data.length);
    // writeBytes keeps only the low byte of each char, which is enough for ASCII chunk types.
    d.writeBytes(type);
    d.write(data);
    d.writeInt(0);
  }

  @Test
  public void missingEntriesFail() {
    // An id past the end of a pack's entries throws ArrayIndexOutOfBoundsException, while an id in
    // a pack that never loaded throws NullPointerException.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> Resources.getBytes(1028 + 100));
    // a missing pack is swallowed while loading and leaves the tables empty
    assertThrows(NullPointerException.class, () -> Resources.getBytes(42 << 10));
  }

  private static boolean changed(Bitmap b, int x, int y, int w, int h) {
    // Covers columns x to x+w-1 and rows y to y+h-1, returning at the first non-white pixel.
    for (int i = x; i < x + w; i++)
      for (int j = y; j < y + h; j++)
        if (b.getPixel(i, j) != 0xFFFFFFFF) return true;
    return false;
  }
}
