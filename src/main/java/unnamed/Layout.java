/*
 * Holds static pixel sizes and positions for menus, banners and gameplay, plus a twelve-entry flag
 * table. Java runs static initializers in textual order: first the two code strings, then the
 * static block, then the initialized fields declared below it. Apart from the flag array reference
 * and the two design constants, every field is non-final, so other classes can overwrite these
 * values at run time.
 */
package unnamed;

public class Layout {
  public static int layoutMode;
  /**
   * These codes are kept as given; MenuCanvas checks codeSecond as the cheat code.
   */
  public static String codeFirst = "*2708#";
  public static String codeSecond = "*##**#";
  public static final byte[] typeFlags;
  public static int columns;
  public static int panelWidth;
  public static int itemHeight;
  public static int selectedHeight;
  public static int labelHeight;
  public static int margin;
  public static int listHeight;
  public static int gap;
  public static int buttonWidth;
  public static int padding;
  public static int smallHeight;
  public static int captionHeight;
  public static int smallPadding;
  public static int maxWidth;
  public static int offsetX;
  public static int barWidth;
  public static int iconSize;
  public static int itemWidth;
  public static int textWidth;
  public static int scrollWidth;
  public static int titleWidth;
  public static int footerWidth;
  public static int spacing;
  public static int inset;
  public static int dialogWidth;
  public static int keyWidth;
  public static int keyGap;
  public static int keyHeight;
  public static int tinyGap;
  public static int shadowOffset;
  public static int thumbSize;
  public static int borderWidth;
  public static int arrowWidth;
  public static int arrowHeight;
  public static int cursorHeight;
  public static int cursorOffset;
  public static int cornerRadius;

  static {
    // Entries 2, 3, 5, 6, 7, 9 and 10 are 1 and the rest are 0. typeFlags is final, but its
    // contents can still be changed.
    byte[] flags = new byte[12];
    flags[2] = 1;
    flags[3] = 1;
    flags[5] = 1;
    flags[6] = 1;
    flags[7] = 1;
    flags[9] = 1;
    flags[10] = 1;
    typeFlags = flags;
    columns = 3;
    panelWidth = 458;
    itemHeight = 52;
    selectedHeight = 62;
    labelHeight = 50;
    margin = 40;
    listHeight = 300;
    gap = 35;
    buttonWidth = 260;
    padding = 20;
    smallHeight = 50;
    captionHeight = 52;
    smallPadding = 20;
    maxWidth = 200;
    offsetX = -100;
    barWidth = 250;
    iconSize = 45;
    itemWidth = 70;
    textWidth = 120;
    scrollWidth = 90;
    titleWidth = 100;
    footerWidth = 90;
    spacing = 48;
    inset = 12;
    dialogWidth = 110;
    keyWidth = 48;
    keyGap = 24;
    keyHeight = 110;
    tinyGap = 8;
    shadowOffset = 98;
    thumbSize = 135;
    borderWidth = 5;
    arrowWidth = 84;
    arrowHeight = 83;
    cursorHeight = 20;
    // Depends on padding being assigned earlier in this block: 20 - 10 gives 10.
    cursorOffset = padding - 10;
    cornerRadius = 10;
  }

  // Screen layout for the 320-pixel-high design; GameView sets offsetY and converts bannerY and bottomY.
  public static int offsetY;
  /**
   * bannerY and bottomY start from these compile-time values and are public, so they can be
   * overwritten while these stay fixed.
   */
  static final int designBannerY = 140, designBottomY = 0;
  public static int bannerY = designBannerY;
  public static int bannerHeight = 40;
  public static int bottomY = designBottomY;
  public static int headerY = 0;
  public static int headerHeight = 40;
  public static int titleY = 20;
  public static int listTop = 10;
  public static int bottomBarHeight = 30;
  public static int bottomBarOffset = 0;
  public static int baseY = 0;
  /**
   * Copies baseY's value (0) once during class initialization, so later changes to baseY do not
   * reach this field.
   */
  public static int textLineOffset = baseY;
  public static int itemCount = 100;
  public static int messageY = 80;
  public static int messageHeight = 160;

  // Gameplay: the first ten are set by the GameplayScreen constructor.
  public static int shotCount;
  /**
   * This field and the other gameplay fields without an initializer read 0 until they are
   * assigned.
   */
  public static int playerOffsetX;
  public static int playerOffsetY;
  public static int bossShotBoxLevel12;
  public static int shotSpeed;
  public static int bossBoxLevel4;
  public static int bossBoxLevel8;
  public static int bossBoxLevel12;
  public static int bossAimOffsetLevel8;
  public static int bossAimOffset;
  /**
   * The remaining gameplay fields have fixed pixel defaults. Both bars are 90 wide at x 50 and 14
   * pixels apart vertically, with a thickness of 5.
   */
  public static int playerTop = 50;
  public static int healthTipHeight = 200;
  public static int powerTipHeight = 160;
  public static int specialTipHeight = 200;
  public static int titleHeight = 40;
  public static int textTop = 20;
  public static int healthBarX = 50;
  public static int healthBarY = 10;
  public static int healthBarWidth = 90;
  public static int powerBarX = 50;
  public static int powerBarY = 24;
  public static int powerBarWidth = 90;
  public static int barThickness = 5;
}
