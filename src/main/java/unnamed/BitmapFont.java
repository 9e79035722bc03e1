/*
 * Measures and draws text, either from a table of glyph sprites or, when no table is set, from a
 * system GameFont. A glyph is looked up in the optional glyphMap first and then by binary search
 * over the table. Some table entries also serve as metrics: entry 0 gives the height, entry 1 the
 * ascent, entry 2 the advance for characters with no glyph, and entry 6 the kerning value. The
 * String entry points copy text into a static char buffer and then call the char-array routines.
 */
package unnamed;

public class BitmapFont {
    /**
     * Shared by all instances and only ever grown; each string call overwrites it, so its contents
     * hold only until the next call.
     */
    private static char[] charBuffer;
    private int textColor;
    private GameFont font;
    /**
     * trimTopOnce makes only the next getCharsHeight measure from the topmost glyph; colorOverride
     * makes system-font drawing switch to textColor.
     */
    private boolean trimTopOnce, colorOverride;
    private Sprite[] glyphs;
    private IntHashMap glyphMap;
    private int spacing = 1;

    public BitmapFont() {
        font = GameFont.getFont(GameFont.FACE_SYSTEM, GameFont.STYLE_PLAIN, GameFont.SIZE_MEDIUM);
    }

    private int getLeftBearing(char[] chars, int index) {
        int result = 0;
        if (glyphs != null && index < chars.length) {
            final Sprite glyph = getGlyph(chars[index]);
            if (glyph != null)
                result = glyph.posX;
        }
        return result;
    }

    /**
     * Returns the inked width. width tracks the pen advance (flags), while boxWidth records the
     * right edge of the last glyph found, and a negative left bearing widens the result. For two
     * glyphs with advance 6, posX 1 and width 5, boxWidth ends at 6+1+5 = 12; a left bearing of -2
     * gives 14.
     */
    private int measureChars(final char[] chars, int start, int length,
                             final int leftBearing) {
        int width = 0;
        if (glyphs != null) {
            final int endIdx = length + start;
            int boxWidth = 0;
            while (start < endIdx) {
                final Sprite glyph = getGlyph(chars[start]);
                if (glyph != null) {
                    boxWidth = width + glyph.posX + glyph.width;
                    width += glyph.flags;
                } else
                    width += glyphs[2].frame;

                start++;
            }
            width = leftBearing < 0 ? boxWidth - leftBearing : boxWidth;
        } else
            width = getCharsWidth(chars, start, length);
        return width;
    }

    private void ensureCharBuffer(int length) {
        if (charBuffer == null || charBuffer.length < length)
            charBuffer = new char[length];
    }

    /**
     * The result is the lowest glyph bottom (posY plus height) minus minYOffset. Glyphs at posY 2
     * with height 8 and at posY 0 with height 9 give 10 when minYOffset is 0.
     */
    private int measureHeight(char[] chars, int start, int length,
                              final int minYOffset) {
        int result = 0;

        if (glyphs != null) {
            final int endIdx = length + start;
            int maxYOffset = 0;
            while (start < endIdx) {
                Sprite glyph = getGlyph(chars[start]);
                if (glyph != null) {
                    final int offsetY = glyph.posY;
                    final int endPosY = offsetY + glyph.height;
                    if (maxYOffset < endPosY)
                        maxYOffset = endPosY;
                }
                start++;
            }
            result = maxYOffset - minYOffset;
        } else if ((font != null))
            result = font.getHeight();

        return result;

    }

    private int getKerningValue() {
        if (glyphs != null)
            return (int) glyphs[6].frame;
        else
            return 0;
    }

    private void copyToBuffer(final String text, final int offset, final int length) {
        ensureCharBuffer(length);
        text.getChars(offset, offset + length, charBuffer, 0);
    }

    private int getMinYOffset(char[] chars, int start, int length) {
        int result = 0;
        if (glyphs == null) {
            result = 0;
        } else {
            final int endIdx = length + start;
            int minYOffset = Integer.MAX_VALUE;
            for (; start < endIdx; start++) {
                final Sprite glyph = getGlyph(chars[start]);
                if (glyph != null && minYOffset > glyph.posY)
                    minYOffset = glyph.posY;
            }
            // If no glyph was found the sentinel is still in place, so the offset falls back to 0.
            result = minYOffset == Integer.MAX_VALUE ? 0 : minYOffset;
        }
        return result;
    }

    public void drawString(
            final CanvasGraphics graphics, final String text, final int x, final int y, final int anchor) {
        final int length = text.length();
        copyToBuffer(text, 0, length);
        drawChars(graphics, charBuffer, 0, length, x, y, anchor);
    }

    public void drawSubstring(
            final CanvasGraphics graphics, final String text, final int offset, final int length,
            final int x, final int y, final int anchor) {
        copyToBuffer(text, offset, length);
        drawChars(graphics, charBuffer, 0, length, x, y, anchor);
    }

    public void drawChars(final CanvasGraphics graphics, final char[] chars, int offset,
                          final int length, int x, int y, int anchor) {
        // anchor bits: 0x40 baseline, 0x20 bottom; 9 right or centred, where bit 1 halves the shift
        if ((anchor & 0x40) != 0)
            y -= getAscent();
        else if ((anchor & 0x20) != 0)
            y -= getHeight();
        // Anchor 8 shifts x left by the full width and anchor 1 by half, so a 40-pixel string
        // gives x - 40 or x - 20. Kerned fonts are measured by their summed advances, others by
        // the inked box from measureChars.
        if ((anchor & 9) != 0) {
            final int leftBearing = getLeftBearing(chars, offset);
            final int totalWidth =
                    hasKerning() ? getCharsWidth(chars, offset, length) :
                            measureChars(chars, offset, length, leftBearing);
            x -= totalWidth >> (anchor & 1);
        }
        if (glyphs != null) {
            final int endIndex = offset + length;
            while (offset < endIndex) {
                final Sprite glyph = getGlyph(chars[offset]);
                if (glyph != null) {
                    glyph.draw(graphics, x, y, 0);
                    x += glyph.flags;
                } else
                    x += glyphs[2].frame;

                offset++;
            }
        } else if (length != 0 && font != null) {
            if (graphics.getFont() != font)
                graphics.setFont(font);

            // Only the low 24 bits of the current colour are compared and restored, so textColor
            // is set and undone only when it differs.
            final int savedColor = colorOverride ? (graphics.getColor() & 0xffffff) : 0;
            if (colorOverride && savedColor != textColor) {
                graphics.setColor(textColor);
            }
            graphics.drawChars(chars, offset, length, x, y, 20);
            if (colorOverride && savedColor != textColor)
                graphics.setColor(savedColor);
        }

    }

    public int getStringWidth(final String text, final int offset, final int length) {
        copyToBuffer(text, offset, length);
        return getCharsWidth(charBuffer, 0, length);
    }

    /**
     * Sums glyph advances, using entry 2's frame for characters without a glyph; with a system
     * font it returns 0 for empty input or a null font.
     */
    public int getCharsWidth(final char[] chars, int offset, final int length) {
        int result = 0;
        if (glyphs == null) {
            if (length != 0 && font != null)
                result = font.stringWidth(chars, offset, length);
        } else {
            int width = 0;
            final int endIdx = length + offset;
            while (offset < endIdx) {
                final Sprite glyph = getGlyph(chars[offset]);
                width += glyph != null ? glyph.flags : glyphs[2].frame;
                offset++;
            }
            result = width;
        }
        return result;
    }

    /**
     * The binary search needs the table sorted by ascending offsetX, which holds the character
     * code. startIndex + endIndex >> 1 gives the midpoint because + binds tighter than >>.
     */
    public Sprite getGlyph(char c) {
        Sprite result = null;
        if (glyphs != null) {
            if (glyphMap != null)
                result = (Sprite) glyphMap.get(c);
            if (result == null) {
                int startIndex = 0;
                int endIndex = glyphs.length - 1;
                while (startIndex <= endIndex) {
                    final int position = startIndex + endIndex >> 1;
                    final char glyphChar = (char) glyphs[position].offsetX;
                    if (glyphChar < c) {
                        startIndex = position + 1;
                    } else if (glyphChar <= c) {
                        result = glyphs[position];
                        break;
                    } else {
                        endIndex = position - 1;
                    }
                }
            }
        }
        return result;
    }

    public void setGlyphs(Sprite[] glyphs) {
        this.glyphs = glyphs;
        // A frame of 255 in entry 3 triggers a one-time conversion, and resetting it to 0 stops a
        // later call from converting again. Each glyph adds (posX << 8) + (posY & 0xFF) to a
        // running short total, which becomes its offsetX, and the old offsets move into posX and
        // posY. posY values of 65 and then 1 give codes 65 and 66.
        if (this.glyphs != null && glyphs[3].frame == 255) {
            glyphs[3].frame = 0;
            short lastOffset = 0;
            for (int i = 0; i < glyphs.length; i++) {
                final Sprite glyph = glyphs[i];
                lastOffset += (glyph.posX << 8) + (glyph.posY & 0xFF);
                glyph.posX = glyph.offsetX;
                glyph.posY = glyph.offsetY;
                glyph.offsetX = lastOffset;

            }
        }
    }

    public boolean hasGlyphs() {
        return glyphs != null;
    }

    public Sprite[] getGlyphs() {
        return glyphs;
    }

    public boolean hasKerning() {
        return getKerningValue() != 0;
    }

    public int getAscent() {
        int result = 0;
        if (glyphs != null)
            result = (int) glyphs[1].frame;
        else if (font != null)
            result = font.getBaseline();
        return result;
    }

    public int charAdvance(char c) {
        ensureCharBuffer(1);
        charBuffer[0] = c;
        return getCharsWidth(charBuffer, 0, 1);
    }

    /**
     * trimTopOnce is cleared here, so only this call subtracts the topmost glyph offset; later
     * calls measure from 0.
     */
    public int getCharsHeight(final char[] chars, final int start, final int length) {
        final int minYOffset;
        if (trimTopOnce) {
            trimTopOnce = false;
            minYOffset = getMinYOffset(chars, start, length);
        } else
            minYOffset = 0;
        return measureHeight(chars, start, length, minYOffset);

    }

    public int charHeight(char c) {
        ensureCharBuffer(1);
        charBuffer[0] = c;
        return getCharsHeight(charBuffer, 0, 1);
    }

    public int stringWidth(String text) {
        return getStringWidth(text, 0, text.length());
    }

    public int getHeight() {
        return glyphs != null ? (int) glyphs[0].frame
                : font != null ? font.getHeight() : 0;
    }
}
