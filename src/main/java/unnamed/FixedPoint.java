package unnamed;

/**
 * Fixed-point arithmetic with a configurable number of fraction bits, 12 by default.
 */
public abstract class FixedPoint {
	private static int coefB;
	private static int shift;
	private static int decimalDigits;
	public static int coefA;
	private static int scale;
	public static int one;
	public static int fractionBits = 12;
	private static int mask;
	public static int half;
	static {
		setPrecision(fractionBits);
	}
	/**
	 * Parses a decimal string into fixed point. With 12 bits, "1.5" pads to "5000", adds 1 to get
	 * 5001, and computes (5001<<12)/10000 = 2048, giving 4096+2048 = 6144.
	 */
	public static int parse(String a3Dot12Num) {
		String fractionPartStr;
		long fractionPartValue;
		long wholePart;
		int startPos = a3Dot12Num.charAt(0) == 45 ? 1 : 0;
		int decimalPointPos = a3Dot12Num.indexOf(46);
		if (decimalPointPos >= 0) {
			fractionPartStr = a3Dot12Num.substring(decimalPointPos + 1, a3Dot12Num.length());
			for (; fractionPartStr.length() < decimalDigits; fractionPartStr += "0") {
			}
			if (fractionPartStr.length() > decimalDigits) {
				fractionPartStr = fractionPartStr.substring(0, decimalDigits);
			}
		} else {
			decimalPointPos = a3Dot12Num.length();
			fractionPartStr = "-1";
		}
		if (startPos != decimalPointPos) {
			wholePart = (long) Long.parseLong(a3Dot12Num.substring(startPos, decimalPointPos));
		} else {
			wholePart = (long) 0;
		}
		fractionPartValue = (long) (Long.parseLong(fractionPartStr) + 1);
		wholePart = wholePart << fractionBits;
		wholePart += (fractionPartValue << fractionBits) / (long) scale;
		return (int) (startPos == 1 ? -wholePart : wholePart);
	}
	/**
	 * Bit counts outside 0 to 16 are ignored. decimalDigits is the number of decimal digits in
	 * one: 4096 has 4, so scale is 10000.
	 */
	private static void setPrecision(int aBits) {
		if (aBits <= 16 && aBits >= 0) {
			fractionBits = aBits;
			one = 1 << fractionBits;
			half = one >> 1;
			shift = 16 - fractionBits;
			mask = one - 1;
			coefA = 205887 >> shift;
			coefB = 3754936 >> shift;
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
