/*
 * Builds placeholder game resources offline. Images are drawn with Java2D and encoded as indexed
 * PNGs; the build also writes sprite tables, bitmap-font tables with their atlases, tile-map
 * animation sets, a string table and small sounds, each under an id in ENTRIES. write() then
 * splits the entries by part (id >> 10) and writes each part as pack files. tileMap is a single
 * shared buffer: startTileMap resets it, map and writeShorts append to it, and its bytes must be
 * stored before the next set starts.
 */
import java.awt.*;
import java.awt.image.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder resource packs beside itself: java MakePacks.java [outdir].
 * An id is part << 10 | index. Part 16 is a plain pack (rp16.rp); every other part is a chunked
 * pack: rp<N>part0.rp (%RP%, RPHe, FSLM) plus one data file rp<N>part1.rp.
 */
public class MakePacks {
  /**
   * Sorted by id, so write() meets each part's indexes in ascending order, which its filler
   * padding depends on.
   */
  static final TreeMap<Integer, byte[]> ENTRIES = new TreeMap<>();
  /**
   * font() loads every font from here and throws a RuntimeException if a file is missing, which
   * aborts the whole build.
   */
  static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
  static ByteArrayOutputStream tileMap;

  public static void main(String[] args) throws Exception {
    // Lets the AWT drawing and ImageIO calls run without a display.
    System.setProperty("java.awt.headless", "true");
    // id, width, height, shape (R rect, U rounded, O oval, F frame, ^ v < > triangles), colour, word
    Object[][] images = {
      {1024, 320, 140, "U", 0xFF8000, null}, {3073, 320, 140, "U", 0xD03030, null}, // title logos
      {1026, 260, 110, "O", 0x40A040, null}, {2048, 260, 110, "U", 0x4060E0, null}, // partner, client logo
      {2049, 10, 8, "R", 0xFFFF00, null}, {3074, 200, 10, "R", 0x808080, null}, // loading marker, bar
      {3075, 160, 32, "U", 0xFFC000, "START"}, {3077, 480, 320, "R", 0x3A1F5C, null}, // prompt
      {4096, 480, 320, "R", 0x1E2A78, null}, {37889, 220, 120, "O", 0xE0B020, null}, // backdrop, overlay
      {1025, 480, 320, "R", 0x5A9BD5, null}, {20480, 160, 60, "^", 0x3C6E9E, null}, // band 1: ground, far
      {20481, 480, 30, "U", 0x2E7D32, null}, {20482, 480, 30, "U", 0x66BB6A, null}, // band 1: near
      {3076, 480, 320, "R", 0xD8A860, null}, {21506, 160, 60, "^", 0xA0522D, null}, // band 2
      {21504, 480, 30, "U", 0x8D6E63, null}, {21505, 480, 30, "U", 0xBCAAA4, null},
      {5121, 480, 320, "R", 0x7A5AA8, null}, {22528, 160, 60, "^", 0x4A3070, null}, // band 3
      {22529, 480, 30, "U", 0x6A1B9A, null}, {22530, 480, 30, "U", 0xAB47BC, null},
      {2050, 480, 320, "R", 0x2F5F4F, null}, {23552, 160, 60, "^", 0x1B4D3E, null}, // band 4
      {23553, 480, 30, "U", 0x00695C, null}, {23554, 480, 30, "U", 0x4DB6AC, null},
      {6146, 48, 28, "U", 0xB0B0B0, "PAUSE"}, {27648, 170, 40, "U", 0x37474F, null}, // pause, HUD frame
      {17409, 9, 8, "O", 0xFF5020, null}, {18432, 16, 17, "O", 0xFF5020, null}, // enemy shot (<=480, >480)
      {7168, 320, 160, "U", 0x2A9D8F, null}, {5120, 240, 160, "O", 0xB0203A, null}, // level intro, boss
      {11264, 300, 200, "O", 0xF4C430, null}, {8193, 300, 200, "O", 0x8B1A1A, null}, // win, lose
      {35840, 40, 40, "O", 0x43A047, null}, {36864, 40, 40, "O", 0x26C6DA, null}, // health, special tip
      {25600, 24, 24, "<", 0xFFE000, null}, {25601, 24, 24, "<", 0x707070, null}, // score arrows
      {25602, 24, 24, ">", 0xFFE000, null}, {25603, 24, 24, ">", 0x707070, null},
      {28673, 66, 50, "F", 0xFFE000, null}, // keypad highlight
    };
    // Each row becomes one shape filling its whole image. For example, id 3075 is 3 << 10 | 3, so
    // it is index 3 of part 3.
    for (Object[] m : images) {
      BufferedImage im = image((Integer) m[1], (Integer) m[2]);
      draw(im, 0, 0, (Integer) m[1], (Integer) m[2], (String) m[3], (Integer) m[4], (String) m[5]);
      ENTRIES.put((Integer) m[0], png(im));
    }
    BufferedImage im = image(32, 16); // up/down arrow pair
    draw(im, 0, 0, 16, 16, "^", 0xFFFFFF, null);
    draw(im, 16, 0, 16, 16, "v", 0xFFFFFF, null);
    ENTRIES.put(6145, png(im));
    im = image(230, 166); // name-entry keypad, keys where GameView.layoutButtons puts them
    String[] keys = {"1", "2ABC", "3DEF", "4GHI", "5JKL", "6MNO", "7PQRS", "8TUV", "9WXYZ", "0", "DEL"};
    int[] kx = {0, 55, 109, 166, 0, 55, 109, 166, 28, 83, 138};
    // A key sits at row i / 4, 55 pixels apart, with x from kx; keys after index 7 drop one more
    // pixel. For example, i = 9 ("0") lands at (93, 111).
    for (int i = 0; i < 11; i++) draw(im, 10 + kx[i], i / 4 * 55 + (i > 7 ? 1 : 0), 50, 50, "U", 0x455A64, keys[i]);
    ENTRIES.put(28672, png(im));
    im = image(346, 56); // buttons: fire, pressed; up, pressed; down, pressed
    List<int[]> buttons = new ArrayList<>();
    String[] words = {"FIRE", "UP", "DOWN"};
    int[] colours = {0xC62828, 0xFFD54F, 0x1565C0, 0xFFD54F, 0x1565C0, 0xFFD54F};
    for (int i = 0; i < 6; i++) {
      // There are six 56-pixel cells at 58-pixel steps, making the image 5 * 58 + 56 = 346 wide;
      // each pair of cells shares a word.
      draw(im, i * 58, 0, 56, 56, i < 2 ? "O" : "U", colours[i], words[i / 2]);
      // Fields 2 to 5 hold the cell's rectangle in the image; the other fields stay 0.
      buttons.add(new int[] {0, 0, i * 58, 0, 56, 56, 0, 0, 0, 0});
    }
    ENTRIES.put(10241, png(im));
    // Image index 1 is the button strip stored at 10241 in the same part, since 10241 & 1023 = 1.
    ENTRIES.put(10240, table(1, buttons));

    // fonts: HUD font 19456; icon set 24576 and main font 24577 share the atlas 24578
    fonts(19456, 19457, new Object[] {"DejaVuSans-Bold.ttf", 13f, 0xFFFFFF});
    // Tables go to firstId, firstId + 1 and so on, so firstId plus the number of specs must stay
    // below atlasId, or the atlas entry replaces a table.
    fonts(24576, 24578, new Object[] {"DejaVuSans-Bold.ttf", 15f, 0xA0E0FF}, new Object[] {"DejaVuSans-Bold.ttf", 18f, 0xFFE040});

    ENTRIES.put(1028, strings());
    ENTRIES.put(1027, "badname\nrude\nnasty\n$\n".getBytes(StandardCharsets.ISO_8859_1));

    // animation sets: player, enemies (<=480 and >480), pickups
    player(40960, 40961, 2, 17, 98);
    player(16384, 13312, 3, 98, 135);
    enemies(41984, 41985, 2, new int[] {27, 50, 27, 62}, 64, false, new int[] {20, 102, 10});
    enemies(14336, 14337, 3, new int[] {42, 62, 83, 84}, 220, true, new int[] {50, 300, 10});
    int[][] r = atlas(15361, new Object[][] {{28, 28, "O", 0x43A047}, {28, 28, "O", 0xFFEB3B}, {28, 28, "O", 0x26C6DA}, {40, 40, "F", 0xFFFFFF}});
    // Tile ids in these maps index the rects directly: 0 to 2 are the three pickup dots and 3 is
    // the frame.
    startTileMap(r, 4);
    for (int i = 0; i < 3; i++) map(28, 28, repeat(2, 0, 0, i));
    map(40, 40, repeat(4, 0, 0, 3));
    // Copied out now, because the next startTileMap call replaces the buffer.
    ENTRIES.put(15360, tileMap.toByteArray());

    // sounds: entry 0 of parts 29-33 (hit, menu music, sound on, game over, level done)
    ENTRIES.put(29696, wav(220, 150));
    ENTRIES.put(30720, new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 12,
        0, (byte) 0x90, 60, 100, 96, (byte) 0x80, 60, 64, 0, (byte) 0xFF, 0x2F, 0});
    ENTRIES.put(31744, wav(880, 120));
    ENTRIES.put(32768, wav(110, 400));
    ENTRIES.put(33792, wav(660, 300));
    // The target directory must already exist, or FileOutputStream fails when the first pack is
    // saved.
    write(new File(args.length > 0 ? args[0] : "."));
  }

  static String[] text() {
    // Every index gets a default text, and the table below overwrites the listed ones; an index of
    // 91 or more would throw.
    String[] s = new String[91];
    for (int i = 0; i < s.length; i++) s[i] = "Unused text " + i;
    String[][] t = {{"0", "Title"}, {"1", "Back"}, {"2", "Yes"}, {"3", "No"}, {"4", "Skip"}, {"5", "Done"},
      {"6", "Submit"}, {"7", "Menu"}, {"9", "Enable sound?"}, {"10", "Sound On"}, {"11", "Sound Off"},
      {"12", "Reset Data"}, {"13", "Reset all saved progress and high scores?"}, {"14", "Play"},
      {"15", "Options"}, {"16", "Help"}, {"17", "About"}, {"18", "High Scores"}, {"19", "Get Full Game"},
      {"20", "Exit"}, {"21", "Story Mode"}, {"22", "Endless Mode"}, {"23", "Resume"}, {"24", "Restart"},
      {"25", "Quit"}, {"26", "Exit the game?"}, {"30", "Placeholder Game"}, {"31", "Version "},
      {"32", "Placeholder pictures, text and sounds."}, {"38", "Save Score"}, {"39", "Name"},
      {"40", "New High Score!"}, {"41", "Enter your name"}, {"42", "Next"}, {"44", "No scores yet"},
      {"45", "Get the full game?"}, {"46", "Score"}, {"47", "Restart this level?"},
      {"48", "Quit to the main menu?"}, {"50", "Local Scores"}, {"52", "Retry"}, {"53", "leaderboard"},
      {"55", "Health pickup: restores 5 health."}, {"56", "Special pickup: a shield for a while."},
      {"57", "Power pickup: triple shots for a while."}, {"63", "Stage 1"}, {"65", "Stage 2"},
      {"78", "Boss ahead! Level 4"}, {"79", "Boss ahead! Level 8"}, {"80", "Level 4 boss defeated!"},
      {"81", "Level 8 boss defeated!"},
      {"82", "HOW TO PLAY<br>Touch UP and DOWN to steer your craft.<br>Touch FIRE to shoot.<br>"
        + "Touch the middle of the screen for the special attack when the power bar is full.<br>"
        + "Touch PAUSE for the pause menu.<br>PICKUPS<br>Green restores health.<br>"
        + "Yellow gives triple shots for a while.<br>Cyan gives a shield for a while.<br>"
        + "BOSSES<br>A boss waits at the end of levels 4, 8 and 12.<br>Good luck!"},
      {"83", "Controls: touch UP and DOWN to move, FIRE to shoot, the middle of the screen for the special attack."},
      {"84", "Touch the keys to type"}, {"85", "That name is not allowed. Choose another."},
      {"86", "Continue from your saved level?"}, {"87", "Level complete!"}, {"88", "Paused"}, {"90", "OK"}};
    for (String[] p : t) s[Integer.parseInt(p[0])] = p[1];
    // For example, i = 66 gives "Level 1<br>Placeholder intro text for level 1.".
    for (int i = 66; i <= 77; i++) s[i] = "Level " + (i - 65) + "<br>Placeholder intro text for level " + (i - 65) + ".";
    return s;
  }

  static byte[] strings() throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(b);
    String[] s = text();
    // The layout is big-endian: a count, then for each string a byte length and its UTF-8 bytes;
    // writeShort keeps only the low 16 bits of each length.
    d.writeShort(s.length);
    for (String x : s) {
      byte[] u = x.getBytes(StandardCharsets.UTF_8);
      d.writeShort(u.length);
      d.write(u);
    }
    return b.toByteArray();
  }

  static BufferedImage image(int w, int h) {
    // ARGB starts fully transparent, so pixels left unpainted become palette entry 0 in png().
    return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
  }

  static void draw(BufferedImage im, int x, int y, int w, int h, String k, int rgb, String word) {
    Graphics2D g = im.createGraphics();
    g.setColor(new Color(rgb));
    switch (k) {
      case "R" -> g.fillRect(x, y, w, h);
      // The corner arc is half the shorter side, so a 160x32 button gets 16-pixel arcs.
      case "U" -> g.fillRoundRect(x, y, w, h, Math.min(w, h) / 2, Math.min(w, h) / 2);
      case "O" -> g.fillOval(x, y, w, h);
      // The 4-pixel stroke is inset by 2 so that it stays inside the block.
      case "F" -> { g.setStroke(new BasicStroke(4)); g.drawRect(x + 2, y + 2, w - 4, h - 4); }
      case "^" -> g.fillPolygon(new int[] {x, x + w / 2, x + w}, new int[] {y + h, y, y + h}, 3);
      case "v" -> g.fillPolygon(new int[] {x, x + w / 2, x + w}, new int[] {y, y + h, y}, 3);
      case "<" -> g.fillPolygon(new int[] {x + w, x, x + w}, new int[] {y, y + h / 2, y + h}, 3);
      case ">" -> g.fillPolygon(new int[] {x, x + w, x}, new int[] {y, y + h / 2, y + h}, 3);
    }
    if (word != null) {
      float size = h / 2f;
      Font f;
      // The font starts at half the block height and shrinks one point per try until the word fits
      // w - 6 pixels; the font file is reloaded on every try.
      do f = font("DejaVuSans-Bold.ttf", size--); while (g.getFontMetrics(f).stringWidth(word) > w - 6);
      g.setFont(f);
      FontMetrics fm = g.getFontMetrics();
      // This is a weighted brightness with a maximum of 2550. For example, 0xFFC000 gives 765 +
      // 1152 = 1917, above 1400, so the text is black; 0x455A64 gives 847, so it is white.
      int lum = (rgb >> 16 & 255) * 3 + (rgb >> 8 & 255) * 6 + (rgb & 255);
      g.setColor(lum > 1400 ? Color.BLACK : Color.WHITE);
      // Centres the text, with the baseline placed one ascent below the top of the centred line
      // box.
      g.drawString(word, x + (w - fm.stringWidth(word)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
    }
    g.dispose();
  }

  static Font font(String file, float size) {
    try {
      return Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + file)).deriveFont(size);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** An indexed PNG (PLTE, and tRNS for the transparent entry 0) of the image's own colours. */
  static byte[] png(BufferedImage im) throws IOException {
    LinkedHashMap<Integer, Integer> pal = new LinkedHashMap<>();
    // Key 0 is fixed to index 0, so every transparent pixel maps to the entry that tRNS marks
    // clear.
    pal.put(0, 0);
    int w = im.getWidth(), h = im.getHeight();
    byte[] px = new byte[w * h];
    for (int i = 0; i < px.length; i++) {
      int c = im.getRGB(i % w, i / w);
      // Alpha below 128 becomes fully transparent and anything else becomes opaque, so antialiased
      // edges end up on or off.
      c = c >>> 24 < 128 ? 0 : c | 0xFF000000;
      // A new colour takes the next free index. Indexes are stored in a byte, so an image can hold
      // at most 256 colours, the transparent one included.
      px[i] = (byte) (int) pal.computeIfAbsent(c, q -> pal.size());
    }
    byte[][] ch = new byte[4][pal.size()];
    for (Map.Entry<Integer, Integer> e : pal.entrySet())
      for (int j = 0; j < 4; j++) ch[j][e.getValue()] = (byte) (e.getKey() >> (j == 3 ? 24 : 16 - 8 * j));
    IndexColorModel cm = new IndexColorModel(8, pal.size(), ch[0], ch[1], ch[2], ch[3]);
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
    out.getRaster().setDataElements(0, 0, w, h, px);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ImageIO.write(out, "png", b);
    return b.toByteArray();
  }

  /** A sprite table (decodeSprites, field mask 0: ten two-byte fields, column by column). */
  static byte[] table(int imageIndex, List<int[]> sprites) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(b);
    int n = sprites.size();
    d.writeShort(imageIndex);
    d.writeByte(0);
    // This is the byte count of what follows: two shorts plus ten two-byte fields per sprite, so
    // the six buttons give 124.
    d.writeShort(20 * n + 4);
    d.writeShort(0);
    d.writeShort(n);
    // Values are written column-major: field 0 of every sprite, then field 1 of every sprite, and
    // so on.
    for (int f = 0; f < 10; f++) for (int[] s : sprites) d.writeShort(s[f]);
    return b.toByteArray();
  }

  /**
   * BitmapFont glyph tables for printable ASCII over one atlas; each spec is {file, size, colour}.
   * Glyph frames 0, 1, 2 hold line height, ascent and the missing-glyph advance.
   */
  static void fonts(int firstId, int atlasId, Object[]... specs) throws IOException {
    // A throwaway graphics context, used only to measure fonts before the atlas size is known.
    Graphics2D m = image(1, 1).createGraphics();
    List<List<int[]>> tables = new ArrayList<>();
    int x = 0, y = 0;
    for (Object[] s : specs) {
      FontMetrics fm = m.getFontMetrics(font((String) s[0], (Float) s[1]));
      // The two extra pixels, like the two added to each width, leave room for the one-pixel
      // outline drawn around each glyph.
      int lh = fm.getAscent() + fm.getDescent() + 2;
      List<int[]> t = new ArrayList<>();
      for (char c = 32; c < 127; c++) {
        int w = fm.charWidth(c) + 2;
        // Wraps to a new row once a glyph would pass the 512-pixel atlas width.
        if (x + w > 512) { x = 0; y += lh; }
        t.add(new int[] {0, 0, x, y, w, lh, c, 0, w - 1, c == 32 ? lh : c == 33 ? fm.getAscent() + 1 : c == 34 ? fm.charWidth(' ') : 0});
        x += w;
      }
      tables.add(t);
      // Each font starts on a fresh row, so fonts never share a row and the final y is the atlas
      // height.
      x = 0;
      y += lh;
    }
    BufferedImage im = image(512, y);
    Graphics2D g = im.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    for (int i = 0; i < specs.length; i++) {
      g.setFont(font((String) specs[i][0], (Float) specs[i][1]));
      for (int[] s : tables.get(i)) {
        String c = String.valueOf((char) s[6]);
        // The glyph is inset one pixel from its cell's top-left corner, with the baseline one
        // ascent lower.
        int bx = s[2] + 1, by = s[3] + 1 + g.getFontMetrics().getAscent();
        g.setColor(Color.BLACK);
        // The nine offsets from -1 to 1 in each direction stamp a black outline, and the coloured
        // glyph is drawn over it.
        for (int d = 0; d < 9; d++) g.drawString(c, bx + d % 3 - 1, by + d / 3 - 1);
        g.setColor(new Color((Integer) specs[i][2]));
        g.drawString(c, bx, by);
      }
      // The table stores the atlas's index within the part; for example, 24578 & 1023 = 2.
      ENTRIES.put(firstId + i, table(atlasId & 1023, tables.get(i)));
    }
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Encoded directly rather than through png(), which keeps the antialiased alpha that png()
    // would reduce to on or off.
    ImageIO.write(im, "png", b);
    ENTRIES.put(atlasId, b.toByteArray());
  }

  /** Lays blocks {w, h, shape, colour} out in a row as one indexed PNG; returns their rects. */
  static int[][] atlas(int id, Object[][] blocks) throws IOException {
    int w = 0, h = 0;
    // Each block adds its width plus a 2-pixel gap. For the pickups that gives 30 * 3 + 42 = 132
    // by 40, with rects at x 0, 30, 60 and 90.
    for (Object[] b : blocks) { w += (Integer) b[0] + 2; h = Math.max(h, (Integer) b[1]); }
    BufferedImage im = image(w, h);
    int[][] r = new int[blocks.length][];
    int x = 0;
    for (int i = 0; i < blocks.length; i++) {
      int bw = (Integer) blocks[i][0], bh = (Integer) blocks[i][1];
      draw(im, x, 0, bw, bh, (String) blocks[i][2], (Integer) blocks[i][3], null);
      r[i] = new int[] {x, 0, bw, bh};
      x += bw + 2;
    }
    ENTRIES.put(id, png(im));
    return r;
  }

  // tile map (TileMap.load): little-endian shorts; one kind of rects, then the maps
  static void writeShorts(int... v) {
    // Writes the low byte, then the high byte; a negative value comes out as 16-bit two's
    // complement, so -56 becomes C8 FF.
    for (int x : v) { tileMap.write(x); tileMap.write(x >> 8); }
  }

  static void startTileMap(int[][] rects, int maps) {
    tileMap = new ByteArrayOutputStream();
    // The leading 1 marks a single kind of rects. The next value is that block's byte count, four
    // shorts per rect, so four rects give 32.
    tileMap.write(1);
    writeShorts(rects.length * 8);
    for (int[] r : rects) writeShorts(r);
    writeShorts(maps);
  }

  /** A map of frameCount, width, height; each frame is cells {x, y, tileId}, not flipped, kind 0. */
  static void map(int w, int h, int[]... frames) {
    writeShorts(frames.length, w, h);
    for (int[] f : frames) {
      // Each frame header repeats the map's width and height after its cell count.
      writeShorts(f.length / 3, w, h, 0, 0);
      // Each cell is followed by two zero bytes, which give the not-flipped flag and kind 0 from
      // the doc comment.
      for (int i = 0; i < f.length; i += 3) { writeShorts(f[i], f[i + 1], f[i + 2]); tileMap.write(0); tileMap.write(0); }
    }
  }

  static int[][] repeat(int n, int... cells) {
    int[][] r = new int[n][];
    // All n frames share one array, which is fine because map() only reads it.
    Arrays.fill(r, cells);
    return r;
  }

  /** Player maps 0-10 at scale k/2; tile 1 (the hit box) sits at the player offset (ox, oy). */
  static void player(int mapId, int imgId, int k, int ox, int oy) throws IOException {
    // For example, k = 2 gives a 48x32 ship, a 24x12 flash and a 24-pixel blade; k = 3 gives a
    // 72x48 ship.
    int sw = 24 * k, sh = 16 * k, bw = 12 * k, fw = 12 * k, fh = 6 * k;
    int[][] b = atlas(imgId, new Object[][] {{sw, sh, "O", 0x1E88E5}, {fw, fh, "R", 0xFFFF00}, {sw, sh, "O", 0x00E5FF},
      {sw, sh, "O", 0xE53935}, {sw, sh, "O", 0x757575}, {bw, fh, "R", 0xFF9800}});
    // Tiles 0 and 1 both use the ship rect; tile 2 is the flash, tiles 3 to 5 are the other ovals
    // and tile 6 is the blade.
    startTileMap(new int[][] {b[0], b[0], b[1], b[2], b[3], b[4], b[5]}, 11);
    // For k = 2 at (17, 98) the map is 17 + 48 + 24 = 89 by 130, and fy = 108 centres the flash on
    // the ship.
    int w = ox + sw + bw, h = oy + sh, fy = oy + (sh - fh) / 2;
    int[] ship = {ox, oy, 1}, flash = {ox, oy, 1, ox + sw, fy, 2}, blade = {ox, oy, 1, ox + sw, fy, 6};
    for (int m = 0; m < 11; m++) {
      switch (m) {
        case 0 -> map(w, h, repeat(2, ox, oy, 3));
        case 1, 3, 4 -> map(w, h, repeat(4, blade));
        case 2, 5, 6 -> map(w, h, ship, flash, ship);
        case 8 -> map(w, h, repeat(3, ox, oy, 4));
        case 9 -> map(w, h, repeat(6, ox, oy, 5));
        // This branch covers maps 7 and 10: two ship frames for 7 and one for 10.
        default -> map(w, h, repeat(m == 7 ? 2 : 1, ship));
      }
    }
    ENTRIES.put(mapId, tileMap.toByteArray());
  }

  /**
   * Enemy maps 0-24 at scale k/2. ids are the boss box tiles of levels 4, 8, 12 and the level-12
   * shot box; the hit maps 10/18/24 are drawn from the box x (18 less shift, 24 plus the shot offset).
   * A boss map reaches across the screen to the player (its contact box runs from the map's left
   * edge to the box tile), with the box tile at the height the boss aims at (aims: levels 4, 8, 12);
   * frames 1 and 2, the shot and contact frames, show the beam.
   */
  static void enemies(int mapId, int imgId, int k, int[] ids, int shift, boolean halfShot, int[] aims) throws IOException {
    int reach = 130 * k;
    int[][] b = atlas(imgId, new Object[][] {{20 * k, 14 * k, "O", 0xE53935}, {20 * k, 14 * k, "U", 0x43A047},
      {24 * k, 16 * k, "O", 0xD81B60}, {24 * k, 20 * k, "O", 0xFF9800}, {120 * k, 80 * k, "U", 0x4A148C},
      {20 * k, 20 * k, "O", 0xFFEB3B}, {20 * k, 20 * k, "O", 0xFFFFFF}, {24 * k, 8 * k, "R", 0xFF5722},
      {reach + 60 * k, 4 * k, "R", 0xFFAB40}});
    // Rects 1 to 9 are the nine blocks and every other slot starts as block 0, so ids[3] must be
    // the largest id. With {27, 50, 27, 62}, tiles 27 and 50 take the yellow box and tile 62 the
    // shot rect.
    int[][] r = new int[ids[3] + 1][];
    Arrays.fill(r, b[0]);
    for (int i = 0; i < 9; i++) r[i + 1] = b[i];
    r[ids[0]] = r[ids[1]] = r[ids[2]] = b[5];
    r[ids[3]] = b[7];
    startTileMap(r, 25);
    // Tile 5 is the 120k by 80k boss block, cx is its centre and cy a quarter of its height; bo is
    // the shot width, halved for k = 3 (72 becomes 36).
    int bw = b[4][2], bh = b[4][3], cx = bw / 2, cy = bh / 4, bo = halfShot ? b[7][2] >> 1 : b[7][2];
    for (int m = 0; m < 25; m++) {
      // Maps 0 to 13 use the level-4 box, maps 14 to 18 the level-8 box and maps 19 on the
      // level-12 box. Only maps 18 and 24 get an x shift.
      int core = m < 14 ? ids[0] : m < 19 ? ids[1] : ids[2], d = m == 18 ? shift : m == 24 ? -bo : 0;
      // For example, k = 2 and aim 20 give y = 4; a negative result is clamped to 0.
      int y = Math.max(0, aims[m < 14 ? 0 : m < 19 ? 1 : 2] - 8 * k);
      int[] f = {reach, 0, 5, reach + cx, y, core, reach + cx / 2, bh * 5 / 8, ids[3], 0, y + 8 * k, 9};
      // Frames keep the boss and box cells; map 19 also keeps the shot cell and has 14 frames
      // instead of 6.
      int[][] fs = repeat(m == 19 ? 14 : 6, Arrays.copyOf(f, m == 19 ? 9 : 6));
      // Frames 1 and 2 gain tile 9, the beam, at x 0, and they share one array.
      fs[1] = fs[2] = m == 19 ? f : new int[] {reach, 0, 5, reach + cx, y, core, 0, y + 8 * k, 9};
      switch (m) {
        // Maps 1, 3 and 4 each show one small block at its own size; for example, m = 3 shows tile
        // 2, which is block 1.
        case 1, 3, 4 -> map(b[m / 2][2], b[m / 2][3], repeat(4, 0, 0, m / 2 + 1));
        case 0, 2, 5 -> map(b[3][2], b[3][3], repeat(4, 0, 0, 4));
        case 12, 15, 19 -> map(reach + bw, bh, fs);
        case 7, 16, 20 -> map(bw, bh, repeat(4, 0, 0, 5, cx - b[3][2] / 2, cy, 4));
        // For example, map 18 with k = 2 puts tile 5 at 64 - 120 = -56 and tile 7 at (64, y).
        case 10, 18, 24 -> map(bw, bh, repeat(m == 24 ? 14 : 3, d - cx, 0, 5, d, y, 7));
        default -> map(b[0][2], b[0][3], repeat(1, 0, 0, 1));
      }
    }
    ENTRIES.put(mapId, tileMap.toByteArray());
  }

  /** A mono 8-bit 8 kHz square-wave WAV. */
  static byte[] wav(int hz, int ms) throws IOException {
    // 8000 samples per second is 8 per millisecond; for example, 220 Hz for 150 ms gives 1200
    // samples.
    int n = 8 * ms;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(b);
    d.writeBytes("RIFF");
    // WAV is little-endian and DataOutputStream writes big-endian, hence reverseBytes. The 36
    // counts "WAVE", the 24-byte fmt chunk and the 8-byte data header.
    d.writeInt(Integer.reverseBytes(36 + n));
    d.writeBytes("WAVEfmt ");
    // After the chunk size, pairs of 16-bit fields are packed into single ints, so one write fills
    // both fields of a pair.
    for (int v : new int[] {16, 0x10001, 8000, 8000, 0x80001}) d.writeInt(Integer.reverseBytes(v));
    d.writeBytes("data");
    d.writeInt(Integer.reverseBytes(n));
    // The quotient counts half periods, and their parity switches between two levels on either
    // side of the unsigned 8-bit midpoint; 220 Hz flips about every 18 samples.
    for (int i = 0; i < n; i++) d.write(i * hz * 2 / 8000 % 2 == 0 ? 0xA0 : 0x60);
    return b.toByteArray();
  }

  /** Groups the entries by part, fills unused lower slots with a 1x1 PNG, and writes the packs. */
  static void write(File dir) throws IOException {
    // A 1x1 fully transparent image; png() gives it the single transparent palette entry.
    byte[] filler = png(image(1, 1));
    TreeMap<Integer, List<byte[]>> parts = new TreeMap<>();
    for (Map.Entry<Integer, byte[]> e : ENTRIES.entrySet()) {
      List<byte[]> l = parts.computeIfAbsent(e.getKey() >> 10, p -> new ArrayList<>());
      while (l.size() < (e.getKey() & 1023)) l.add(filler);
      l.add(e.getValue());
    }
    for (Map.Entry<Integer, List<byte[]>> p : parts.entrySet()) {
      List<byte[]> l = p.getValue();
      ByteArrayOutputStream hb = new ByteArrayOutputStream(), db = new ByteArrayOutputStream();
      DataOutputStream h = new DataOutputStream(hb);
      // A single entry over 65535 bytes sets the flag and switches every size in the part to four
      // bytes.
      boolean wide = l.stream().anyMatch(x -> x.length > 0xFFFF);
      h.writeByte(wide ? 1 : 0);
      h.writeShort(l.size());
      for (byte[] x : l) { if (wide) h.writeInt(x.length); else h.writeShort(x.length); }
      // The sizes are followed by one zero byte per entry.
      h.write(new byte[l.size()]);
      for (byte[] x : l) db.write(x);
      int n = p.getKey(), size = db.size();
      // Part 16 keeps everything in one file: the header, the total data size, then the data.
      if (n == 16) {
        h.writeInt(size);
        h.write(db.toByteArray());
        save(dir, "rp16.rp", hb.toByteArray());
        continue;
      }
      ByteArrayOutputStream cb = new ByteArrayOutputStream();
      DataOutputStream c = new DataOutputStream(cb);
      c.writeBytes("%RP%");
      c.writeShort(4);
      c.writeShort(2);
      c.writeBytes("RPHe");
      c.writeInt(hb.size());
      c.writeInt(0);
      c.write(hb.toByteArray());
      c.writeBytes("FSLM");
      c.writeInt(12);
      c.writeInt(0);
      // The data goes to its own part1 file; part0 holds the header inside RPHe and the data size
      // twice, with 1 between them, in FSLM.
      for (int v : new int[] {size, 1, size}) c.writeInt(v);
      save(dir, "rp" + n + "part0.rp", cb.toByteArray());
      save(dir, "rp" + n + "part1.rp", db.toByteArray());
    }
  }

  static void save(File dir, String name, byte[] data) throws IOException {
    // Replaces any existing file of that name, and try-with-resources closes it even when the
    // write fails.
    try (FileOutputStream o = new FileOutputStream(new File(dir, name))) {
      o.write(data);
    }
  }
}
