/*
 * Maps integer face, style and size codes onto an Android Paint used for measuring text. getFont
 * and getDefaultFont share fontCache, keyed by OR-ing the three codes, so each combination is
 * built once. The constructor applies the face first, then the style on top of that typeface, then
 * the size. Measurement methods read the Paint's bounds and metrics into reused fields, and
 * toString builds and caches a Font.getFont(...) description from the name helpers.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class GameFont {
	private static IntHashMap2 fontCache = new IntHashMap2(5);
	private int style;
	private String description;
	private int size;
	private Paint.FontMetricsInt metrics;
	private char[] charBuffer;
	private int face;
	private Paint paint;
	private Rect bounds;
	private GameFont(int aFace, int aStyle, int aSize) {
		paint = new Paint(); 
		applyFace(aFace);
		applyStyle(aStyle);
		setSize(aSize);
		face = aFace;
		style = aStyle;
		size = aSize;
		metrics = new Paint.FontMetricsInt();
		bounds = new Rect();
		charBuffer = new char[1];
		ActivityHolder.bind(this);
	}
	public static GameFont getFont(int aFace, int aStyle, int aSize) {
		// Face codes 0, 32 and 64 and size codes 0, 8 and 16 sit above the style bits 1, 2 and 4,
		// so for these values the OR is unique: monospace, bold, large gives 32 | 1 | 16 = 49.
		int key = aFace | aStyle | aSize;
		GameFont result = (GameFont) fontCache.get(key);
		if (result == null) {
			result = new GameFont(aFace, aStyle, aSize);
			fontCache.put(key, result);
		}
		return result;
	}
	public static GameFont getDefaultFont() {
		// Same key as getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM), so both calls share one
		// instance.
		int key = FACE_SYSTEM | STYLE_PLAIN | SIZE_MEDIUM;
		GameFont result = (GameFont) fontCache.get(key);
		if (result == null) {
			result = new GameFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
			fontCache.put(key, result);
		}
		return result;
	}
	private void applyFace(int aFace) {
		// FACE_SYSTEM maps to the serif typeface; unknown codes throw instead of falling back.
		switch (aFace) {
			case FACE_SYSTEM:
				paint.setTypeface(Typeface.SERIF);
				break;
			case FACE_MONOSPACE:
				paint.setTypeface(Typeface.MONOSPACE);
				break;
			case FACE_PROPORTIONAL:
				paint.setTypeface(Typeface.SANS_SERIF);
				break;
			default:
				throw new IllegalArgumentException("Font face is not a known type");
		}
	}
	private void applyStyle(int aStyle) {
		if (aStyle == STYLE_PLAIN) {
			paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));
		} else {
			// Underline is a Paint flag, so it combines with bold or italic below.
			if ((aStyle & STYLE_UNDERLINED) == STYLE_UNDERLINED) {
				paint.setUnderlineText(true);
			}
			// Comparing to 1 and 2 works because STYLE_BOLD and STYLE_ITALIC equal Typeface.BOLD
			// and Typeface.ITALIC, which have those values.
			boolean bold = (aStyle & STYLE_BOLD) == 1;
			boolean italic = (aStyle & STYLE_ITALIC) == 2;
			if (bold && italic) {
				paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD_ITALIC));
			} else if (bold) {
				paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
			} else if (italic) {
				paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.ITALIC));
			}
		}
	}
	private String styleName(int aStyle) {
		String styleName = "";
		switch (aStyle) {
			case STYLE_BOLD:
				styleName = "STYLE_BOLD";
				break;
			case STYLE_ITALIC:
				styleName = "STYLE_ITALIC";
				break;
			case STYLE_UNDERLINED:
				styleName = "STYLE_UNDERLINED";
				break;
			default:
				// Combined styles name each of their bits, e.g. STYLE_BOLD | Font.STYLE_ITALIC.
				int bit = Integer.lowestOneBit(aStyle);
				// A value that is zero or a single bit not matched above is named STYLE_PLAIN.
				styleName = bit == aStyle ? "STYLE_PLAIN" : styleName(bit) + " | Font." + styleName(aStyle & ~bit);
				break;
		}
		return styleName;
	}
	private String sizeName(int aSize) {
		String sizeName = "";
		switch (aSize) {
			case SIZE_MEDIUM:
				sizeName = "SIZE_MEDIUM";
				break;
			case SIZE_LARGE:
				sizeName = "SIZE_LARGE";
				break;
			default:
				// Any code other than medium or large is named small.
				sizeName = "SIZE_SMALL";
				break;
		}
		return sizeName;
	}
	private String faceName(int aFace) {
		String faceName = "";
		switch (aFace) {
			case FACE_MONOSPACE:
				faceName = "FACE_MONOSPACE";
				break;
			case FACE_PROPORTIONAL:
				faceName = "FACE_PROPORTIONAL";
				break;
			default:
				// Any code other than monospace or proportional is named FACE_SYSTEM.
				faceName = "FACE_SYSTEM";
				break;
		}
		return faceName;
	}
	private void setSize(int aSize) {
		// Codes other than the three sizes leave the Paint's default text size.
		if (aSize == SIZE_SMALL) {
			paint.setTextSize(12.0f);
		} else if (aSize == SIZE_MEDIUM) {
			paint.setTextSize(16.0f);
		} else if (aSize == SIZE_LARGE) {
			paint.setTextSize(22.0f);
		}
	}
	public int stringWidth(char[] aText, int aStartPos, int aLength) {
		// Gives the width of the box around the drawn glyph pixels, not the advance width.
		paint.getTextBounds(aText, aStartPos, aLength, bounds);
		return bounds.width();
	}
	public int getBaseline() {
		paint.getFontMetricsInt(metrics);
		// Ascent is negative above the baseline, so negating it gives the distance from the top to
		// the baseline.
		return -metrics.ascent;
	}
	@Override
	public boolean equals(Object obj) {
    	if (obj == null) {
        	return false;
		} else if (obj instanceof GameFont) {
			if (((GameFont) obj).face != face) {
				return false;
			}
			if (((GameFont) obj).style != style) {
				return false;
			}
			return ((GameFont) obj).size == size;
		}
		return false;
	}
	public int getHeight() {
		paint.getFontMetricsInt(metrics);
		// Ascent is negative, so descent - ascent spans the full glyph height, and leading adds
		// the gap between lines.
		return metrics.descent - metrics.ascent + metrics.leading;
	}
	protected Paint getPaint() {
		return paint;
	}
	@Override
	public int hashCode() {
		// Matches the cache key and agrees with equals, which compares the same three fields.
		return face | style | size;
	}
	@Override
	public String toString() {
		// Built on the first call and reused afterwards.
		if (description == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Font.getFont(");
			sb.append("Font").append(".").append(faceName(face));
			sb.append(", ");
			sb.append("Font").append(".").append(styleName(style));
			sb.append(", ");
			sb.append("Font").append(".").append(sizeName(size));
			sb.append(")");
			description = sb.toString();
		}
		return description;
	}
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_BOLD = Typeface.BOLD;
	public static final int STYLE_ITALIC = Typeface.ITALIC;
	public static final int STYLE_PLAIN = Typeface.NORMAL;
	public static final int STYLE_UNDERLINED = 4;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;
}
