package unnamed;

/**
 * Rectangle stored as edge coordinates rather than a width and height.
 */
public class ShortRect {
	public ShortRect(short anX1, short aY1, short anX2, short aY2) {
		left = anX1;
		top = aY1;
		right = anX2;
		bottom = aY2;
	}
	short bottom;
	short top;
	short left;
	short right;
}
