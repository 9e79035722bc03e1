package unnamed;

/**
 * A tile's source rectangle in its image.
 */
public class ShortRect {
	public ShortRect(short aSrcX, short aSrcY, short aWidth, short aHeight) {
		srcX = aSrcX;
		srcY = aSrcY;
		width = aWidth;
		height = aHeight;
	}
	short height;
	short srcY;
	short srcX;
	short width;
}
