package unnamed;

public class TextLayout
{
	/**
	 * Lines may break after a space, an '@' or a hyphen.
	 */
	private static final char[] DEFAULT_BREAKS = new char[]{' ', '@', '-'};
	private short[] lineOffsets;
	private String text;
	private int alpha;
	private GameCanvas display;
	private int maxWidth;
	private int leading;
	private BitmapFont font;
	private int fontHeight;
	private char[] breakChars;

	public TextLayout(GameCanvas display)
	{
		alpha = 255;
		this.display = display;
		reset();
	}

	private static void setAlpha(Sprite[] theSprites, int newAlpha)
	{
		// Copies the sprites before changing alpha, so other users of the originals keep theirs.
		Sprite.replaceWithCopies(theSprites);

		for (int index = 0; index < theSprites.length; ++index)
		{
			theSprites[index].setOpacity(newAlpha);
		}
	}

	public int getMaxWidth()
	{
		return maxWidth;
	}

	/**
	 * Wraps text to maxWidth and returns the line count. lineOffsets then holds pairs of (start,
	 * length), so line k sits at 2k and 2k+1.
	 */
	public int layout(BitmapFont newFont, String newText, int newMaxWidth)
	{
		short[] lineInfo = null;
		int pass = 0;

		text = newText;
		maxWidth = newMaxWidth;

		int textLen = text.length();

		font = newFont;
		fontHeight = font.getHeight();

		// The first pass counts the lines, the second one records them:
		while (pass < 2)
		{
			int index = 0;
			int startIndex = 0;

			while (startIndex < textLen)
			{
				boolean reset = false;
				// Characters skipped between this line and the next one:
				int skip = 1;
				int lineWidth = 0;
				int lineStart = startIndex;

				// Scanning thru a single line [lineStart-lineEnd]:
				int lineEnd = startIndex;
				// A character is not added once it would push the width past maxWidth.
				for (; lineWidth <= maxWidth && lineEnd < textLen; lineEnd++)
				{
					char token = text.charAt(lineEnd);

					// Skip a leading space of the line:
					if (lineStart == lineEnd && token == ' ')
					{
						lineStart++;
						lineEnd++;
						if (lineEnd >= textLen)
						{
							break;
						}
						token = text.charAt(lineEnd);
					}

					if (token == '\n' || token == '\r')
					{
						reset = true;

						// A CR followed by a LF counts as one line break:
						if (token == '\r' && lineEnd + 1 < textLen && text.charAt(lineEnd + 1) == '\n')
						{
							skip = 2;
						}

						break;
					}

					int charWidth = font.charAdvance(token);
					// A single glyph wider than maxWidth still takes a line of its own, so the
					// layout always advances.
					if (lineWidth + charWidth > maxWidth && lineEnd > lineStart)
					{
						break;
					}
					lineWidth += charWidth;
				}

				// We are ok with this line upto <=maxWidth, 
				// but now we want to check where is a good place to make word break that makes sense:
				if (!reset && lineEnd < textLen)
				{
					int breakPos = -1;

					// Check each kind of break that we can separate words by:
					for (int index_ = 0; index_ < breakChars.length; index_++)
					{
						char tok = breakChars[index_];
						// The search begins after lineStart, so a line never breaks at its first
						// character.
						int pos = StringUtil.lastIndexOf(text, tok, 1 + lineStart, lineEnd);

						// Don't break after a hyphen that precedes a digit:
						if (breakPos < pos && (tok != '-' || 1 + pos >= textLen
							|| !Character.isDigit(text.charAt(pos + 1))))
						{
							breakPos = pos;
						}
					}

					if (breakPos != -1 && breakPos > lineStart && breakPos < lineEnd)
					{
						char token = text.charAt(breakPos);
						if (token == ' ')
						{
							reset = true;
							lineEnd = breakPos;
						}
						else
						{
							reset = false;
							lineEnd = breakPos + 1;
						}
					}
				}

				if (lineInfo != null)
				{
					// Offsets are stored as short, so text past 32767 characters wraps.
					lineInfo[index] = (short)lineStart;
					lineInfo[index + 1] = (short)(lineEnd - lineStart);
				}

				index += 2;

				if (!reset)
				{
					skip = 0;
				}

				startIndex = lineEnd + skip;
			}

			if (lineInfo == null)
			{
				lineInfo = new short[index];
			}

			++pass;
		}

		lineOffsets = lineInfo;
		return getLineCount();
	}

	public void draw(CanvasGraphics canvas, int x, int y, int anchor)
	{
		if (text == null)
		{
			return;
		}

		if (font.hasGlyphs() && alpha != 255)
		{
			setAlpha(font.getGlyphs(), alpha);
		}

		// Anchor bit 1 centers lines in maxWidth and bit 8 right-aligns them; otherwise x is the
		// left edge.
		int horizAnchor = (anchor & 1) == 1 ? (maxWidth >> 1) + x : ((anchor &
			8) == 8 ? maxWidth + x : x);
		int minY = canvas.getClipY();
		int bottom = minY + canvas.getClipHeight();
		int lineH = getLineHeight();
		int lineNo = 0;
		if (y < minY)
		{
			// Skips lines fully above the clip. For example, with minY 50, y 0 and line height 12,
			// drawing starts at line 4, y 48.
			lineNo = (minY - y) / lineH;
			y = lineNo * lineH + y;
		}

		int numOffsets = lineOffsets.length;

		for (int index = lineNo << 1; index < numOffsets && y <= bottom;
			index += 2)
		{
			short offset = lineOffsets[index];
			short length = lineOffsets[index + 1];

			if (length > 0)
			{
				font.drawSubstring(canvas, text, offset, length,
					horizAnchor, y, anchor);
			}

			y += lineH;
		}
	}

	public int getHeight()
	{
		return getLineHeight() * getLineCount();
	}

	public int getLineCount()
	{
		return lineOffsets.length >> 1;
	}

	public int getLineHeight()
	{
		return fontHeight + leading;
	}

	public void reset()
	{
		text = null;
		leading = 0;
		fontHeight = 0;
		maxWidth = 0;
		font = null;
		lineOffsets = new short[0];
		breakChars = DEFAULT_BREAKS;
	}
}
