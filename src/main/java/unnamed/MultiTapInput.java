/*
 * Turns phone keypad presses into text by multi-tap. consumeKey maps a key code to a pending
 * character. tick, given the elapsed time, counts down the repeat window and moves that character
 * into lastChar for getLastChar. Pressing the same digit again within the window cycles through
 * its keyMap entry instead of starting a new character.
 */
package unnamed;

public class MultiTapInput {
	public void setEnabled(boolean aState) {
		enabled = aState;
		reset();
	}
	public void reset() {
		pendingCommit = false;
		keyChanged = false;
		
		lastKey = 0;
		cycleIndex = 0;
		prevKey = 0;
		capsMode = 1;
		pendingChar = 0;
		cycled = false;
		lastCapsMode = 1;
		lastChar = 0;
		lastCycled = false;
	}
	private char pendingChar;
	public int timeoutMs;
	private boolean cycled;
	private int lastKey;
	private int cycleIndex;
	private int prevKey;
	private int capsMode;
	private char lastChar;
	private int lastCapsMode;
	private boolean lastCycled;
	private boolean pendingCommit;
	private volatile boolean enabled = false;
	public boolean keyChanged = false;
	// Characters cycled through by repeated presses of keys 0 to 9
	private static final String[] keyMap = {
		"0",
		"111",
		"abc2",
		"def3",
		"ghi4",
		"jkl5",
		"mno6",
		"pqrs7",
		"tuv8",
		"wxyz9"
	};
	public char getLastChar() {
		return lastChar;
	}
	public boolean isLastCycled() {
		return lastCycled;
	}
	/**
	 * '*' and '#' end the cycle, and '#' yields a space. Pressing '2' three times within 750 ms
	 * gives 'a', 'b', 'c', and a fifth press wraps back to 'a'. cycled is set only when the
	 * previous tick already saw the same key.
	 */
	private int handleKey(int aKeyCode) {
		int result = aKeyCode;
		String chars;
		if (aKeyCode == '*') {
			advanceCaps();
			result = 0;
			cycleIndex = 0;
			timeoutMs = 0;
		} else if (aKeyCode == '#') {
			cycleIndex = 0;
			result = 32;
			timeoutMs = 0;
		} else if (aKeyCode >= '0' && aKeyCode <= '9') {
			chars = keyMap[aKeyCode - '0'];
			if (aKeyCode == lastKey && timeoutMs > 0) {
				cycleIndex++;
				if (cycleIndex >= chars.length()) {
					cycleIndex = 0;
				}
				if (prevKey == aKeyCode) {
					cycled = true;
				}
			} else {
				lastKey = aKeyCode;
				cycleIndex = 0;
				keyChanged = true;
			}
			result = chars.charAt(cycleIndex);
			timeoutMs = 750;
		} else {
			cycleIndex = 0;
			timeoutMs = 0;
		}
		return result;
	}
	private void advanceCaps() {
		capsMode++;
		if (capsMode >= 1) {
			capsMode = 1;
		}
		pendingCommit = false;
	}
	public int consumeKey(int aKeyCode) {
		int result = aKeyCode;
		if (result != 0 && enabled) {
			result = handleKey(result);
			// Printable ASCII, backspace and newline are captured and the call returns 0; other
			// codes are returned for the caller to handle.
			if (result >= 32 && result <= 127 || result == 8 || result == 10) {
				pendingChar = (char) result;
				// Lower-case letters become upper case while capsMode is 1.
				if (pendingChar >= 97 && pendingChar <= 122 && capsMode == 1) {
					pendingChar -= 32;
				}
				if (timeoutMs <= 0) {
					pendingCommit = false;
				}
				result = 0;
			}
		}
		return result;
	}
	public void tick(int aTickLength) {
		if (enabled) {
			if (timeoutMs > 0) {
				timeoutMs -= aTickLength;
			}
			if (pendingCommit && timeoutMs <= 0) {
				pendingCommit = false;
			}
			// After this, lastChar holds whatever was consumed since the previous tick, or 0 if
			// nothing was.
			lastCapsMode = capsMode;
			lastChar = pendingChar;
			pendingChar = 0;
			lastCycled = cycled;
			cycled = false;
			keyChanged = false;
			prevKey = lastKey;
		}
	}
}
