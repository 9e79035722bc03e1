/*
 * Converts decimal text into fixed-point ints with fractionBits fractional bits, 12 by default;
 * the static block runs setPrecision, which derives one, half, mask, pi and the decimal scale that
 * parse uses.
 */
package unnamed;

public abstract class FixedPoint {
	private static int degreesPerRadian;
	private static int shift;
	private static int decimalDigits;
	public static int pi;
	private static int scale;
	public static int one;
	public static int fractionBits = 12;
	private static int mask;
	public static int half;
	static {
		setPrecision(fractionBits);
	}
	/**
	 * With 12 bits, "1.5" pads the fraction to "5000" and adds 1 to get 5001, yielding 4096 +
	 * (5001 << 12) / 10000 = 4096 + 2048 = 6144. Without a point, the fraction "-1" plus 1 adds
	 * nothing. A leading '-' negates the total.
	 */
	public static int parse(String text) {
		String fractionPartStr;
		long fractionPartValue;
		long wholePart;
		int startPos = text.charAt(0) == '-' ? 1 : 0;
		int decimalPointPos = text.indexOf('.');
		if (decimalPointPos >= 0) {
			fractionPartStr = text.substring(decimalPointPos + 1, text.length());
			for (; fractionPartStr.length() < decimalDigits; fractionPartStr += "0") {
			}
			if (fractionPartStr.length() > decimalDigits) {
				fractionPartStr = fractionPartStr.substring(0, decimalDigits);
			}
		} else {
			decimalPointPos = text.length();
			fractionPartStr = "-1";
		}
		if (startPos != decimalPointPos) {
			wholePart = Long.parseLong(text.substring(startPos, decimalPointPos));
		} else {
			wholePart = 0;
		}
		fractionPartValue = Long.parseLong(fractionPartStr) + 1;
		wholePart = wholePart << fractionBits;
		wholePart += (fractionPartValue << fractionBits) / scale;
		return (int) (startPos == 1 ? -wholePart : wholePart);
	}
	/**
	 * Ignores bits outside 0 to 16. pi and degreesPerRadian are kept for 16 bits and shifted right
	 * by 16 - fractionBits. The loop counts the decimal digits of one: for 4096 it runs four
	 * times, giving decimalDigits 4 and scale 10000.
	 */
	private static void setPrecision(int bits) {
		if (bits <= 16 && bits >= 0) {
			fractionBits = bits;
			one = 1 << fractionBits;
			half = one >> 1;
			shift = 16 - fractionBits;
			mask = one - 1;
			pi = 205887 >> shift;
			degreesPerRadian = 3754936 >> shift;
			decimalDigits = 0;
			scale = 1;
			int temp = one;
			while (temp != 0) {
				temp /= 10;
				++decimalDigits;
				scale *= 10;
			}
		}
	}
}
