/*
 * Runs an Android game on its own thread. The constructor starts run(), which waits until the view
 * is shown, then loops: it applies size changes, handles pause and resume requests, paces frames,
 * drains queued events and tasks, and calls the subclass's updateGame and render before
 * presenting. UI-thread callbacks for keys, pointers, show/hide and size do little work
 * themselves: they set volatile flags, fill the back key buffer under keyLock, or set pendingState
 * under the thread's monitor, and the game thread consumes these. Static helpers provide a
 * big-endian serializer over the shared readBuffer/writeBuffer, CRC-32, packed byte strings and
 * decimal insertion, alongside file-backed save data. state becomes 3 once the loop starts and 4
 * on stop, which ends the loop.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public abstract class GameCanvas extends DoubleBufferedView implements Runnable {
	/**
	 * Set by the constructor and cleared to null once the game loop ends after a stop.
	 */
	public static GameCanvas instance;

	// el hilo del juego espera hasta que se active
	private static volatile boolean shown;
	/**
	 * Values set here: 0 at construction, 3 once the game loop starts, 4 after stopEngine. At 4,
	 * requestState ignores requests and run leaves its loop.
	 */
	private static volatile byte state;

	/**
	 * Game thread, which is also the monitor that guards pendingState and pauseTime.
	 */
	static Thread thread;

	/**
	 * Built lazily on the first updateCrc call.
	 */
	private static int[] crcTable;

	/**
	 * Last size read from getWidth/getHeight in updateSize.
	 */
	private static int width, height;

	/**
	 * Read methods consume readBuffer and write methods fill writeBuffer. The caller sets the
	 * buffer and its position first, and no method checks for the end of the array.
	 */
	public static byte[] readBuffer;
	public static byte[] writeBuffer;
	public static int readPos;
	public static int writePos;

	SoundPlayer soundPlayer;

	/**
	 * FIFO of Runnables that processEvents runs on the game thread; hasTasks is the flag it checks
	 * first, without locking.
	 */
	private Vector pendingTasks;
	private volatile boolean hasTasks;
	private volatile boolean hasEvent;
	/**
	 * A single pending event, handed to onData and then cleared.
	 */
	private volatile int eventType;
	private volatile byte[] eventData;

	private long lastFrameTime;
	private Object lock;

	private static int[] keyCodes;

	/**
	 * Index is an internal key slot from 1 to 63, and the value is the platform key code for that
	 * slot. Several slots can share one code, and setKey updates every slot that matches.
	 */
	private static final int[] keyMap = new int[64];

	/**
	 * Last frame interval from throttleFrame, capped at maxDelay.
	 */
	private int frameDelay = 10;

	private volatile int keyRepeatCount;

	private volatile long keyTime;

	private static byte keyMask = 63;

	private static int initFlag = 1;

	private volatile int keyState;

	private volatile char keyChar;

	private volatile boolean keyTyped;

	private volatile int lastKeyState;

	private volatile char lastKeyChar;

	private volatile boolean lastKeyTyped;

	private boolean resetFrame;

	/**
	 * Running milliseconds the loop is ahead of the minimum frame time, clamped to ±500. Once it
	 * exceeds 40, throttleFrame sleeps it off.
	 */
	private int frameDebt;

	private boolean skipFrame;

	private boolean profiling;

	/**
	 * Written only when profiling is set.
	 */
	private int[] timingStats;

	/**
	 * minDelay and maxDelay are recomputed by computeBounds from the Init values.
	 */
	private int minDelay = 10;

	private int maxDelay = 100;

	private int viewWidth;

	private int viewHeight;

	private int viewOffsetX;

	private int viewOffsetY;

	private boolean initialized;
	boolean ready;
	private boolean started;
	private boolean loaded;

	private boolean sizeChanged;

	/**
	 * Raw UTF-8 string table. stringOffsets has one more entry than there are strings, so string i
	 * spans stringOffsets[i] up to stringOffsets[i+1].
	 */
	private byte[] stringBytes;

	private char[] stringOffsets;

	private String[] strings;

	private volatile boolean keysEnabled;

	private int minDelayInit = minDelay;

	private int maxDelayInit = maxDelay;

	private boolean keysChanged;

	private boolean prevKeysChanged;

	private volatile boolean charPending;

	private volatile int lastKey;

	/**
	 * Snapshot of repaintRequested taken each frame. When it is true, paintFrame blacks out the
	 * borders around a smaller view.
	 */
	private volatile boolean needsFullRepaint;

	private volatile boolean repaintRequested;
	private Object keyLock = new Object();

	/**
	 * Front buffer read by the game. keyStatesBack is written by input callbacks and swapped in by
	 * resetKeys.
	 */
	private byte[] keyStates = new byte[64];

	private byte[] keyStatesBack = new byte[64];

	private int keyRepeatA = 1;
	private int keyRepeatB = 1;
	private int keyRepeatC = 1;

	private final Object stateLock = new Object();
	/**
	 * -1 means no request, 1 a pause and 2 a resume. requestState writes it; handlePause and
	 * waitForShow consume it.
	 */
	private volatile int pendingState = -1;

	/**
	 * 1 while paused, 2 while running.
	 */
	private int screenState = 2;

	private boolean forcedPaint;

	/**
	 * Time of the last pause or resume request. A resume only completes 750 ms after it.
	 */
	private volatile long pauseTime;
	/**
	 * A value of -1, or any non-positive value, makes setViewport use the full screen size.
	 * updateSize reapplies these after every resize.
	 */
	private int requestedWidth = -1;
	private int requestedHeight = -1;

	private long startTime;

	protected AppBase platform;

	static {
		keyMap[1] = -1;
		keyMap[2] = -3;
		keyMap[3] = 35;
		keyMap[4] = -8;
		keyMap[5] = -4;
		keyMap[6] = -2;
		keyMap[7] = -8;
		keyMap[8] = -5;
		keyMap[9] = -10;
		keyMap[10] = 42;
		keyMap[11] = -16;
		keyMap[12] = -17;
		keyMap[13] = -13;
		keyMap[14] = -14;
		keyMap[15] = -9;
		// teclas numericas '0'..'9'
		for (int i = 0; i < 10; i++) {
			// Slots 16 to 25 map to the character codes '0' to '9'.
			keyMap[i + 16] = i + 48;
		}
		keyMap[27] = -6;
		keyMap[29] = -7;
		keyMap[30] = -1;
		keyMap[31] = -2;
		keyMap[32] = -3;
		keyMap[33] = -4;
		keyMap[34] = -5;
		keyMap[35] = -23;
		keyMap[36] = -20;
		keyMap[37] = -21;
		keyMap[39] = -22;
		keyMap[40] = -15;
	}

	/**
	 * The game thread starts here but spins until onShown sets shown, so the bounds and size below
	 * are ready before the loop uses them.
	 */
	public GameCanvas(AppBase app) {
		super(false);
		setFullScreenMode(true);
		startTime = System.currentTimeMillis();
		instance = this;

		platform = app;
		state = 0;
		shown = false;
		thread = new Thread(this);
		thread.start();

		computeBounds();
		initHooks();
		updateSize();

	}


	/**
	 * A null Graphics only marks a repaint so that the next frame redraws its borders.
	 */
	private void paintFrame(CanvasGraphics g) {
		if (null == g) {
			repaintRequested = true;
			return;
		}
		getScreenWidth();
		getScreenHeight();
		if (width != viewWidth || height != viewHeight) {
			if (needsFullRepaint) {
				// The spare space is split in half, rounding up for the far side. Example: height
				// 480 and viewHeight 400 give viewOffsetY 40 and rem 40, so rows 0 to 40 and 440
				// to 480 are filled.
				int rem = (height - viewHeight + 1) >>> 1;
				g.setColor(0xff000000);
				if (rem > 0) {
					if (viewOffsetY > 0) {
						g.fillRect(0, 0, width, viewOffsetY);
					}
					g.fillRect(0, (height - rem), width, rem);
				}
				rem = (width - viewWidth + 1) >>> 1;
				if (rem > 0) {
					if (viewOffsetX > 0) {
						g.fillRect(0, viewOffsetY, viewOffsetX, viewHeight);
					}
					g.fillRect((width - rem), viewOffsetY, rem, viewHeight);
				}
			}
			// The translate moves the origin to the view's corner, so render draws in view
			// coordinates, clipped to the view.
			g.translate(viewOffsetX, viewOffsetY);
		}
		clipToView(g);
		render(g);// render
	}

	private boolean hasFlag(byte key, byte flag) {
		return (getKeyState(key) & flag) != 0;
	}

	/**
	 * Table-driven reflected CRC-32 over buf[pos..pos+size). The caller passes the running value
	 * and applies any final inversion itself, so calls can be chained across buffers.
	 */
	public static int updateCrc(int crc, byte[] buf, int pos, int size) {
		if (null == crcTable) {
			crcTable = new int[256];
			// The standard CRC-32 table (reflected, polynomial 0xEDB88320).
			for (int i = 0; i < 256; i++) {
				int c = i;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[i] = c;
			}
		}
		for (int i = 0; i < size; i++) {
			crc = (crc >>> 8) ^ crcTable[(crc ^ buf[pos + i]) & 0xFF];
		}
		return crc;
	}

	/**
	 * The last four bytes of data are reserved for the checksum, so data needs a length of at
	 * least 4. The CRC covers every byte before them, starting from a fixed seed, is inverted, and
	 * is stored big-endian.
	 */
	public static void writeCrc(byte[] data) {
		int pos = data.length - 4;
		int crc = ~updateCrc(-1269336406, data, 0, pos);
		data[pos] = (byte) (crc >> 24);
		data[pos + 1] = (byte) (crc >> 16);
		data[pos + 2] = (byte) (crc >> 8);
		data[pos + 3] = (byte) crc;
	}

	private Object getLock() {
		if (null == this.lock) {
			this.lock = new Object();
		}
		return this.lock;
	}

	public static GameImage createImage(int[] arr, int w, int h, boolean hasAlpha) {
		Resources.flush();
		GameImage i = GameImage.createRGBImage(arr, w, h, hasAlpha);
		Resources.flush();
		return i;
	}

	public static void fillRoundRect(CanvasGraphics g, int x, int y, int w, int h, int arcW, int arcH) {
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void drawRoundRect(CanvasGraphics g, int x, int y, int w, int h, int arcW, int arcH) {
		g.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void fillRect(CanvasGraphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawRect(CanvasGraphics g, int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public static void insertNumber(StringBuffer buffer, int value) {
		insertNumber(buffer, value, 0);
	}

	public static void insertNumber(StringBuffer buffer, int value, int minDigits) {
		insertNumber(buffer, value, minDigits, buffer.length());
	}

	/**
	 * Each digit is inserted at the same pos, so each more significant digit lands in front of the
	 * last. A minus sign goes first and pos moves past it, so zero padding follows the sign.
	 * Values of 65536 or more fall back to StringBuffer.insert with no padding.
	 */
	public static void insertNumber(StringBuffer buffer, int value, int minDigits, int pos) {
		if (value < 0) {
			buffer.insert(pos, '-');
			value = -value;
			pos++;
		}
		if (value < 65536) {
			while (true) {
				// value / 10 sin division, valido para valores menores de 65536
				int quotient = 52429 * value >>> 19;
				// Example: for value 1234, quotient is 52429*1234>>>19 = 123, and 1234 - (123*8 +
				// 123*2) = 4 gives the character '4'. For value 7 with minDigits 3, the loop
				// inserts '7' and then two '0', giving "007".
				buffer.insert(pos, (char) (value - ((quotient << 3) + (quotient << 1)) + 48));
				minDigits--;
				if (quotient == 0) {
					while (minDigits > 0) {
						minDigits--;
						buffer.insert(pos, '0');
					}
					return;
				}
				value = quotient;
			}
		}
		buffer.insert(pos, value);
	}

	/**
	 * Modes 0, 1 and 2 request unspecified, portrait and landscape orientation. Any other mode
	 * changes nothing and returns false.
	 */
	private boolean setOrientation(final int mode) {
		boolean success;
		switch (mode) {
			case 0:
				ActivityHolder.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				success = true;
				break;
			case 1:
				ActivityHolder.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				success = true;
				break;
			case 2:
				ActivityHolder.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				success = true;
				break;
			default:
				success = false;
				break;
		}
		return success;
	}

	private int normalizeKey(int keyCode) {
		// Only codes from 1 to 63 are accepted. Every other code, including 0 and negatives, gives
		// -1.
		return keyCode != 0 && keyCode < 64 && keyCode >= 0 ? (keyCode < 0 ? 63 - keyCode : keyCode) : -1;
	}

	final void dragEvent(final int x, final int y, final int index, final long id) {
		if (InputEventQueue.isEnabled()) {
			// Pointer phases sent to the queue are 1 for press, 2 for drag and 3 for release.
			InputEventQueue.onPointer((byte) 0, x, y, (byte) 2, id);
		}
	}

	final void pressEvent(final int x, final int y, final int index, final long id) {
		if (InputEventQueue.isEnabled()) {
			InputEventQueue.onPointer((byte) 0, x, y, (byte) 1, id);
		}
	}

	private int mapKeyCode(final int keycode) {
		return keycode;
	}

	/**
	 * When keys are enabled, records the typed character. Printable ASCII from 32 to 127,
	 * backspace 8 and newline 10 are accepted, and lowercase becomes uppercase while keyState is
	 * nonzero. A keyState of 1 lasts for one character and is then cleared.
	 */
	private void updateKeyChar(final int keycode) {
		if (this.keysEnabled && (0 != keycode)) {
			final long currentTime = System.currentTimeMillis();
			boolean ignore = false;
			int i = 0;
			while (i < "".length()) {
				final short len = (short) "".charAt(i);
				final int back_ch = 0;
				if (((short) "".charAt((i + back_ch) + 1)) == keycode) {
					if ((this.keyChar = "".charAt((i + back_ch) + 2)) >= 'a' && keyChar <= 'z' && this.keyState != 0) {
						keyChar = (char) (keyChar - 'a' + 'A');
					}
					if (!this.charPending && this.keyState == 1) {
						this.keyState = 0;
					}
					ignore = true;
					break;
				}
				i += len;
			}
			if (!ignore) {
				if ((keycode >= 32 && keycode <= 127) || keycode == 8 || keycode == 10) {
					this.keyChar = (char) keycode;
					this.charPending = false;
					this.keyTyped = false;
					if (keyChar >= 'a' && keyChar <= 'z' && this.keyState != 0) {
						keyChar = (char) (keyChar - 'a' + 'A');
					}
					if (this.keyState == 1) {
						this.keyState = 0;
					}
				}
			}
			// Every nonzero code updates lastKey and keyTime and resets the repeat count, whether
			// or not it produced a character.
			this.lastKey = keycode;
			this.keyRepeatCount = 0;
			this.keyTime = currentTime;
		}
	}

	final void releaseEvent(final int x, final int y, final int index, final long id) {
		if (InputEventQueue.isEnabled()) {
			InputEventQueue.onPointer((byte) 0, x, y, (byte) 3, id);
		}
	}

	public final AppBase getPlatform() {
		return this.platform;
	}

	public void onData(int size, byte[] data) {
	}

	public void saveState(OutputStream stream) {
	}

	public void loadState(InputStream stream) {
	}

	/**
	 * Decodes every entry once and then drops the raw arrays, so later getString calls read the
	 * String array.
	 */
	private void buildStringTable() {
		strings = null;
		if (stringBytes != null) {
			String[] table = new String[stringOffsets.length - 1];
			for (int i = 0; i < table.length; i++) {
				table[i] = getString(i);
			}
			strings = table;
			stringBytes = null;
			stringOffsets = null;
		}
	}

	public final String getString(int index) {
		String s;
		if (strings != null) {
			s = strings[index];
		} else {
			char start = stringOffsets[index];
			int len = stringOffsets[index + 1] - start;
			int byteLen = stringOffsets[0] != '\0' ? len - 2 : len;
			s = null;
			try {
				// If UTF-8 decoding throws, the result is null.
				s = new String(stringBytes, start, byteLen, "UTF-8");
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * Resource layout: a big-endian short count, then for each string a short byte length followed
	 * by that many bytes. Example: lengths 2, 0 and 5 give offsets [0, 2, 2, 7].
	 */
	public final void loadStrings(int resourceId) {
		strings = null;
		stringBytes = null;
		stringOffsets = null;
		Resources.flush();
		if (resourceId != -1) {
			try {
				DataInputStream stream = Resources.openStream(resourceId);
				stringOffsets = new char[stream.readShort() + 1];
				// Subtracting 2*(count+1) removes the count short and one length short per string,
				// leaving exactly the text bytes.
				stringBytes = new byte[Resources.getSize(resourceId) - (stringOffsets.length << 1)];
				int i = 0;
				char offset = '\0';
				for (; i < stringOffsets.length - 1; i++) {
					stringOffsets[i] = offset;
					short len = stream.readShort();
					if (len > 0) {
						stream.readFully(stringBytes, offset, len);
					}
					offset += len;
				}
				stringOffsets[i] = offset;
			} catch (Exception e) {
			}
			buildStringTable();
		}
	}

	private void updateKeyState() {
		if (keysEnabled) {
			// A pending character is dropped 750 ms after its key time, and a keyState of 1 is
			// released with it.
			if (this.charPending && (this.lastFrameTime - this.keyTime) >= 750L) {
				this.charPending = false;
				if (this.keyState == 1) {
					this.keyState = 0;
				}
			}
			// The current values are copied into the last* fields for this frame and then cleared,
			// so each character is seen for one frame only.
			this.lastKeyState = this.keyState;
			this.lastKeyChar = keyChar;
			this.keyChar = '\0';
			this.lastKeyTyped = this.keyTyped;
			this.keyTyped = false;
		}
	}

	private void initPointerInput() {
		InputEventQueue.init();
	}

	private void updatePointerBounds() {
		InputEventQueue.updateBounds();
	}

	/**
	 * Orders the two Init values and keeps minDelay at 0 or more and maxDelay at 1 or more.
	 * Example: Init values 100 and 10 give minDelay 10 and maxDelay 100.
	 */
	private void computeBounds() {
		minDelay = Math.min(minDelayInit, maxDelayInit);
		minDelay = Math.max(minDelay, 0);
		maxDelay = Math.max(minDelayInit, maxDelayInit);
		maxDelay = Math.max(maxDelay, 1);
	}

	private long now() {
		return System.currentTimeMillis();
	}

	private byte getKeyState(byte gameKey) {
		int index = normalizeKey(gameKey);
		// Codes outside 1 to 63 read as 0, which means not pressed.
		return (index >= 0) ? keyStates[index] : 0;
	}

	/**
	 * A press whose code is not in keyCodes sets keysChanged. While keysEnabled is set, slots 48
	 * to 57 are skipped. A press on a slot whose back state already has the 0x40 bit is ignored,
	 * so auto-repeat while held does not add to the count.
	 */
	private void setKey(int keyCode, boolean pressed) {
		if (keyCode != 0) {
			synchronized (keyLock) {
				if (pressed) {
					boolean known = false;
					if (keyCodes != null) {
						for (int i = keyCodes.length - 1; i >= 0; i--) {
							if (keyCode == keyCodes[i]) {
								known = true;
								break;
							}
						}
					}
					if (!known) {
						keysChanged = true;
					}
				}
				for (int i = 1; i < 64; i++) {
					if (keyMap[i] == keyCode && (!keysEnabled || i < 48 || i > 57) && (!pressed || (keyStatesBack[i] & 0x40) == 0)) {
						updateKey(i, pressed);
					}
				}
			}
		}
	}

	private void updateKey(int index, boolean pressed) {
		// los 6 bits bajos cuentan pulsaciones, 0x40 = pulsada, 0x80 = soltada
		byte count = (byte) (keyStatesBack[index] & 0x3F);
		if (pressed) {
			// The count saturates at 63 so it never spills into the flag bits. A release is
			// recorded only for a slot that was pressed.
			if (count < 63) {
				count++;
			}
			keyStatesBack[index] = (byte) (count | 0x40);
			keysChanged = true;
		} else if ((keyStatesBack[index] & 0x40) != 0) {
			keyStatesBack[index] = (byte) (count | 0x80);
		}
	}

	public boolean isKeyPressed(byte gameKey) {
		// True when the front state counted at least one press in the last swapped frame, even if
		// the key was released within that frame.
		return hasFlag(gameKey, (byte) 63);
	}

	public boolean isKeyHeld(byte gameKey) {
		return isKeyPressed(gameKey);
	}

	public abstract void render(CanvasGraphics g);

	public abstract void updateGame();

	/**
	 * Runs until no request is pending. The first pass pauses: it locks and releases pointer
	 * input, clears keys through changeState(1), and sets forcedPaint so the loop still paints one
	 * frame.
	 */
	private void handlePause() {
		while (pendingState != -1) {
			if (screenState != 1) {
				InputEventQueue.setLocked(true);
				InputEventQueue.releasePressed();
				InputEventQueue.setSuspended(false);
				changeState(1);
				screenState = 1;
				forcedPaint = true;
			}
			Thread t = GameCanvas.thread;
			if (t == null) {
				break;
			}
			synchronized (t) {
				if (pendingState == 1) {
					pendingState = -1;
				}
			}
			// A resume first waits until the view is shown, then until 750 ms have passed since
			// pauseTime. pendingState is checked again under the monitor, so a pause that arrives
			// meanwhile wins.
			while (pendingState == 2 && !isShown()) {
				sleepFor(50);
			}
			while (pendingState == 2) {
				if (isShown()) {
					int elapsed = (int) (System.currentTimeMillis() - pauseTime);
					if (elapsed < 750) {
						sleepFor(250);
					} else {
						synchronized (t) {
							if (pendingState != 2) break;
							pendingState = -1;
						}
						changeState(2);
						InputEventQueue.setSuspended(false);
						InputEventQueue.setLocked(false);
						screenState = 2;
						changeState(5);
					}
				} else {
					// If the view was hidden again, the outer loop re-evaluates the pending
					// request.
					break;
				}
			}
		}
	}

	/**
	 * Size changes flagged by onSizeChanged on the UI thread are applied here on the game thread.
	 */
	private void applySizeChange() {
		if (sizeChanged) {
			if (updateSize()) {
				changeState(4);
			}
			sizeChanged = false;
			onResume();
		}
	}

	private boolean updateSize() {
		int w = getWidth();
		int h = getHeight();
		width = w;
		height = h;
		setViewport(requestedWidth, requestedHeight);
		return true;
	}

	/**
	 * Swaps the key buffers. The new back buffer keeps only the pressed bit, so held keys stay
	 * held with a zero count. Front slots with counted presses get 0x40. Example: back 0x82 (two
	 * presses, then a release) becomes front 0xC2 and new back 0x00, while back 0x41 (held)
	 * becomes front 0x41 and new back 0x40.
	 */
	public void resetKeys() {
		synchronized (keyLock) {
			clearKeys();
			// invertir buffers
			byte[] tmp = keyStates;
			keyStates = keyStatesBack;
			keyStatesBack = tmp;

			for (int i = 0; i < keyStates.length; i++) {
				keyStatesBack[i] = (byte) (keyStates[i] & 0x40);// mantener estado pressed
				if ((keyStates[i] & 0x3F) != 0) {
					keyStates[i] |= 0x40;
				}
			}
			prevKeysChanged = keysChanged;
			keysChanged = false;

			keyRepeatA = keyRepeatB = keyRepeatC = 1;
			updateKeyState();
			clearFlags();
		}
	}

	@Override
	protected void onPointerPressed(int x, int y) {
		pressEvent(x, y, 0, 0);
		super.onPointerPressed(x, y);
	}

	@Override
	protected void onKeyPressed(int keyCode) {
		// mapKeyCode returns the code unchanged. setKey runs before updateKeyChar, so the key
		// buffer is updated before the character is recorded.
		int gameKey = mapKeyCode(keyCode);
		setKey(gameKey, true);
		updateKeyChar(gameKey);
		super.onKeyPressed(gameKey);
	}

	@Override
	protected void onKeyReleased(int keyCode) {
		int gameKey = mapKeyCode(keyCode);
		setKey(gameKey, false);
		super.onKeyReleased(gameKey);
	}

	@Override
	protected void onPointerDrag(int x, int y) {
		dragEvent(x, y, 0, 0);
		super.onPointerDrag(x, y);
	}

	@Override
	protected void onPointerReleased(int x, int y) {
		releaseEvent(x, y, 0, 0);
		super.onPointerReleased(x, y);
	}

	@Override
	protected void onSizeChanged(int width, int height) {
		requestRepaint();
		sizeChanged = true;
	}

	/**
	 * The volatile flags are checked without the lock as a fast path. Under the lock, one pending
	 * event is delivered, then tasks run in FIFO order, all while the lock is held.
	 */
	void processEvents() {
		if (hasEvent || hasTasks) {
			synchronized (getLock()) {
				if (hasEvent) {
					hasEvent = false;
					onData(eventType, eventData);
					eventData = null;
				}
				if (hasTasks && (null != pendingTasks)) {
					while (!pendingTasks.isEmpty()) {
						Runnable task = (Runnable) pendingTasks.elementAt(0);
						pendingTasks.removeElementAt(0);
						task.run();
					}
					hasTasks = false;
				}
			}
		}
	}

	public int getFrameDelay() {
		return frameDelay;
	}

	public void resetFrameDelay() {
		frameDelay = minDelay;
		resetFrame = true;
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public int getViewOffsetX() {
		return viewOffsetX;
	}

	public int getViewOffsetY() {
		return viewOffsetY;
	}

	public void requestRepaint() {
		repaintRequested = true;
	}

	/**
	 * Non-positive sizes mean full screen. The view is centred, with any odd spare pixel on the
	 * right or bottom. When the view is larger than the screen, the offset is raised by one before
	 * the arithmetic shift, so -5 becomes -2 rather than -3.
	 */
	public void setViewport(int vw, int vh) {
		repaintRequested = true;
		requestedWidth = vw;
		requestedHeight = vh;
		int sw = getScreenWidth();
		int sh = getScreenHeight();
		if (vw <= 0) {
			vw = sw;
		}
		if (vh <= 0) {
			vh = sh;
		}
		viewWidth = vw;
		viewHeight = vh;
		viewOffsetX = sw - vw;
		viewOffsetY = sh - vh;
		if (viewOffsetX < 0) {
			viewOffsetX++;
		}
		if (viewOffsetY < 0) {
			viewOffsetY++;
		}
		viewOffsetX >>= 1;
		viewOffsetY >>= 1;
		updatePointerBounds();
	}

	public void clipToView(CanvasGraphics g) {
		g.setClip(0, 0, viewWidth, viewHeight);
	}

	public static void setThread(Thread thread) {
		GameCanvas.thread = thread;
	}

	public static Thread getThread() {
		return thread;
	}

	public static void writeByte(byte v) {
		writeBuffer[writePos] = v;
		writePos++;
	}

	/**
	 * Big-endian, high byte first, matching readShort.
	 */
	public static void writeShort(short v) {
		writeBuffer[writePos] = (byte) (v >> 8);
		writePos++;
		writeBuffer[writePos] = (byte) v;
		writePos++;
	}

	public static void writeInt(int v) {
		writeBuffer[writePos] = (byte) (v >> 24);
		writePos++;
		writeBuffer[writePos] = (byte) (v >> 16);
		writePos++;
		writeBuffer[writePos] = (byte) (v >> 8);
		writePos++;
		writeBuffer[writePos] = (byte) v;
		writePos++;
	}

	public static void writeChar(char v) {
		writeShort((short) v);
	}

	/**
	 * The length is written as a 16-bit value and only the low 8 bits of each char are kept, so
	 * characters above 255 do not round-trip through readString.
	 */
	public static void writeString(String v) {
		int len = v.length();
		writeChar((char) len);
		for (int i = 0; i < len; i++) {
			writeBuffer[writePos] = (byte) v.charAt(i);
			writePos++;
		}
	}

	public static boolean readBoolean() {
		return readByte() != 0;
	}

	public static byte readByte() {
		byte b = readBuffer[readPos];
		readPos++;
		return b;
	}

	public static short readShort() {
		// The first byte keeps its sign and the second is masked, so bytes 0xFF and 0xFE read as
		// -2.
		return (short) ((readByte() << 8) | (readByte() & 0xFF));
	}

	public static char readChar() {
		return (char) (readShort());
	}

	public static int readInt() {
		return (readByte() << 24) | ((readByte() & 0xFF) << 16) | ((readByte() & 0xFF) << 8) | (readByte() & 0xFF);
	}

	public static long readLong() {
		long x = ((long) readInt()) << 32;
		int y = readInt();
		// The low word is masked so that its sign does not spread into the high 32 bits.
		return (x | (((long) y) & 0xFFFFFFFFL));
	}

	public static String readString() {
		char len = readChar();
		char[] str = new char[len];
		for (int i = 0; i < len; i++) {
			str[i] = (char) (readBuffer[readPos + i] & 0xFF);
		}
		readPos += len;
		return new String(str);
	}

	// primer caracter: longitud; luego un caracter por byte y despues caracteres con los bits altos, siete por caracter
	public static byte[] unpack(String s) {
		// The first data.length characters set each byte from the char's low 8 bits. Each later
		// character ORs bits 0 to 6 into the top bit of up to seven successive bytes, so seven
		// bytes need one extra character.
		byte[] data = new byte[s.charAt(0)];
		int bitPos = 0;
		for (int i = 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (i <= data.length) {
				data[i - 1] = (byte) c;
			} else {
				for (int shift = 7; shift > 0 && bitPos < data.length; shift--, bitPos++) {
					data[bitPos] |= (byte) (c << shift & 0x80);
				}
			}
		}
		return data;
	}

	private int getCurrentOrientation() {
		int mode;
		switch (ActivityHolder.getActivity().getRequestedOrientation()) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				mode = 2;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				mode = 1;
				break;
			default:
				mode = 0;
				break;
		}
		return mode;
	}

	/**
	 * Reports the requested orientation (0 unspecified, 1 portrait, 2 landscape), not the physical
	 * one.
	 */
	public int getOrientation() {
		return getCurrentOrientation();
	}

	private void lockOrientation() {
		boolean portrait;
		boolean locked;
		if ("PORTRAIT".equalsIgnoreCase("NONE")) {
			portrait = true;
			locked = true;
		} else if ("LANDSCAPE".equalsIgnoreCase("NONE")) {
			portrait = false;
			locked = true;
		} else {
			portrait = false;
			locked = false;
		}
		// After a fixed orientation is requested, this polls every 20 ms, for at most 250 ms in
		// total, until it applies. Any time left in the same budget is spent waiting for the
		// resulting size change.
		if (locked) {
			int mode = portrait ? 1 : 2;
			setOrientation(mode);
			long timeout = System.currentTimeMillis() + 250L;
			do {
				if (System.currentTimeMillis() >= timeout) {
					return;
				}
				sleepFor(20);
			} while (getOrientation() != mode);
			if (mode != 0) {
				while (System.currentTimeMillis() < timeout && !sizeChanged) {
					sleepFor(20);
				}
			}
		}
	}

	/**
	 * Non-positive delays return at once, and delays of 50 ms or more yield first. An interrupt
	 * ends the sleep early and is not re-raised.
	 */
	public static void sleepFor(int delayMs) {
		if (delayMs <= 0) {
			return;
		}
		if (delayMs >= 50) {
			Thread.yield();
		}
		try {
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {
		}
	}

	public boolean setOrientationAndWait(int mode) {
		boolean result = setOrientation(mode);
		sleepFor(20);
		return result;
	}

	/**
	 * State 3 exits, unless a stop is already under way, after stopEngine. States 0, 1 and 2 reset
	 * frame pacing, clear both key buffers and request a full repaint. Other values do nothing
	 * here.
	 */
	public void changeState(int newState) {
		if (newState == 3) {
			if (state == 4) {
				return;
			}
			stopEngine();
			platform.exitApp();
		}
		if (newState == 0 || newState == 1 || newState == 2) {
			repaintRequested = true;
			resetFrame = true;
			swapKeyBuffers();
			onRequestRepaint();
		}
	}

	private void stopEngine() {
		// state is set to 4 before resources and sound are released, so the game loop and
		// requestState see the stop first.
		state = 4;
		Resources.clear();
		if (soundPlayer != null) {
			soundPlayer.shutdown();
		}
	}

	private void onResume() {
	}

	@Override
	public final void onShown() {
		// The resume request is stored before shown is set, so run's startup wait in waitForShow
		// finds it.
		requestState(2);
		shown = true;
	}

	@Override
	public final void onHidden() {
		requestState(1);
	}

	/**
	 * Requests are ignored once stopping, and state 3 exits at once. After the loop has started,
	 * pause and resume mute sound, and a pause also suspends pointer input. The request and its
	 * time are stored under the thread monitor for handlePause.
	 */
	public void requestState(int newState) {
		if (state == 4) {
			return;
		}
		if (newState == 3) {
			changeState(newState);
			return;
		}
		if (newState == 1 || newState == 2) {
			if (state == 3) {
				if (newState == 1) {
					if (soundPlayer != null) {
						soundPlayer.setMode(-1);
					}
					InputEventQueue.setSuspended(true);
				} else if (soundPlayer != null) {
					soundPlayer.setMode(-1);
				}
			}
			if (thread == null) {
				pendingState = newState;
				pauseTime = System.currentTimeMillis();
			} else {
				synchronized (thread) {
					pendingState = newState;
					pauseTime = System.currentTimeMillis();
				}
			}
			return;
		}
		changeState(newState);
	}

	synchronized void markReady(boolean force) {
		if (!initialized) {
			initialized = true;
			ready = true;
			started = true;
			loaded = true;
		}
	}

	/**
	 * Startup order: wait until shown, set orientation and pointer input, consume the first
	 * resume, read the size, then start the loop with cleared keys. Each pass checks state 4 after
	 * updateGame and after sound so that a stop requested inside them skips the paint.
	 */
	@Override
	public final void run() {
		while (!shown) {
			sleepFor(50);
		}
		lockOrientation();
		initPointerInput();
		initDefaults();
		onPrepare();
		waitForShow();
		sizeChanged = false;
		updateSize();
		state = 3;
		changeState(0);
		System.gc();
		System.runFinalization();
		System.gc();
		System.runFinalization();
		while (state != 4)// el bucle del juego lo ejecuta solo cuando no se esta saliendo
		{
			applySizeChange();
			forcedPaint = false;
			beforeUpdate();
			handlePause();
			// This reads as (shown and not paused) or forcedPaint, so a pause still runs and
			// paints one frame. Sound updates only on normal frames.
			if (isShown() && screenState != 1 || forcedPaint) {
				throttleFrame();
				afterUpdate();
				afterFrame();
				processEvents();
				updateGame();
				if (state == 4) {
					break;
				}
				if (soundPlayer != null && isShown() && screenState != 1 && !forcedPaint) {
					beforeFrame();
					soundPlayer.update();
				}
				if (state == 4) {
					break;
				}
				if (isShown() && screenState != 1 || forcedPaint) {
					needsFullRepaint = repaintRequested;
					repaintRequested = false;
					paintFrame(getGraphics());// llamada a paintFrame desde el bucle, ella llama al metodo render
					present();
				}
			} else {
				sleepFor(100);
				// Setting resetFrame keeps the hidden period from counting against frame pacing.
				resetFrame = true;
			}
			Thread.yield();
		}
		// Pointer input is restored and disabled and instance is cleared, so the input queue holds
		// nothing from this canvas.
		if (state == 4) {
			InputEventQueue.invert(false);
			InputEventQueue.setEnabled(false);
			InputEventQueue.clearQueue();
			InputEventQueue.setLocked(false);
			InputEventQueue.setSuspended(false);
			instance = null;
		}
	}

	private void onRequestRepaint() {
	}

	private void onPrepare() {
	}

	private void initHooks() {
	}

	private void initDefaults() {
	}

	private void clearKeys() {
	}

	private void clearFlags() {
	}

	/**
	 * Clears the front buffer. Keys that were held are marked 0x80 (released) in the back buffer,
	 * so the next swap reports them as let go.
	 */
	public void swapKeyBuffers() {
		synchronized (keyLock) {
			for (int i = 1; i < keyStatesBack.length; i++) {
				if ((keyStates[i] & 0x40) != 0) {
					keyStatesBack[i] = ((byte) 0x80);
				} else {
					keyStatesBack[i] = 0;
				}
				keyStates[i] = 0;
			}

			prevKeysChanged = keysChanged = false;
			keyRepeatA = keyRepeatB = keyRepeatC = 1;
		}
	}

	private final void beforeUpdate() {
	}

	private final void beforeFrame() {
	}

	private final void afterUpdate() {
	}

	private void afterFrame() {
	}

	/**
	 * If a request is pending, polls every 100 ms until a resume arrives and consumes it. A pause
	 * request keeps it waiting.
	 */
	private void waitForShow() {
		if (pendingState != -1) {
			while (state != 4) {
				synchronized (thread) {
					if (pendingState == 2) {
						pendingState = -1;
						return;
					}
				}
				sleepFor(100);
			}
		}
	}

	private void throttleFrame() {
		long now = now();

		if (resetFrame) {
			resetFrame = false;
			frameDelay = minDelay;
			frameDebt = 0;
			if (profiling) {
				skipFrame = true;
			}
		} else {
			// target is the interval, raised to minDelay if shorter, so delta is positive only for
			// frames faster than minDelay. A negative interval counts as 0 elapsed.
			int frameInterval = (int) (now - lastFrameTime);
			int target = frameInterval < minDelay ? minDelay : frameInterval;

			if (profiling) {
				timingStats[1] = frameInterval;
			}
			int elapsed = frameInterval >= 0 ? frameInterval : 0;
			int delta = target - elapsed;

			delta = delta > 250 ? 250 : (delta < -250 ? -250 : delta);
			frameDebt = frameDebt + delta;
			frameDebt = frameDebt > 500 ? 500 : (frameDebt < -500 ? -500 : frameDebt);

			// Example: minDelay 10 and four 4 ms frames push the debt to 24, 30, 36 and 42. It
			// then becomes 46, the loop sleeps 5 ms, and an actual interval of 9 brings the debt
			// back to 37.
			if (frameDebt > 40) {
				frameDebt = frameDebt + elapsed;
				sleepFor(frameDebt / 8);
				now = now();
				int actualInterval = (int) (now - lastFrameTime);
				actualInterval = actualInterval < 0 ? 0 : actualInterval;
				if (profiling) {
					int toSleep = frameDebt / 8;
					int estimated = timingStats[1] + toSleep;
					if (actualInterval >= estimated) {
						timingStats[4] = actualInterval - estimated;
						timingStats[3] = 0;
					} else {
						timingStats[4] = 0;
						timingStats[3] = estimated - actualInterval;
						toSleep = toSleep - (estimated - actualInterval);
					}
					timingStats[2] = toSleep;
				}
				frameDebt = frameDebt - actualInterval;
			} else if (profiling) {
				timingStats[2] = 0;
				timingStats[4] = 0;
				timingStats[3] = 0;
			}
			// Example: an interval of 150 with maxDelay 100 gives a frameDelay of 100.
			frameDelay = (target > maxDelay) ? maxDelay : target;

			if (profiling) {
				timingStats[5] = frameDelay;
			}
		}
		lastFrameTime = now;
	}

	/**
	 * Reads the whole private file for recordId, one byte at a time. Returns null if the file
	 * cannot be opened or a read fails.
	 */
	public byte[] loadData(int recordId) {
		String filename = "JgDataPersistence" + recordId;
		byte[] data;
		try {
			BufferedInputStream inputStream = new BufferedInputStream(ActivityHolder.getActivity().openFileInput(filename));
			int available = inputStream.available();

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(available > 0 ? available : 1024);
			try {
				while (true) {
					int b = inputStream.read();
					if (b != -1) {
						byteArrayOutputStream.write(b);
					} else {
						data = byteArrayOutputStream.toByteArray();
						break;
					}
				}
			} catch (IOException e) {
				data = null;
			}
			inputStream.close();
			byteArrayOutputStream.close();
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Null data deletes the file. Otherwise the file is overwritten in private mode, and any I/O
	 * failure returns false.
	 */
	public boolean saveData(int recordId, byte[] data) {
		boolean success = true;
		String filename = "JgDataPersistence" + recordId;
		if (data != null) {
			try {
				FileOutputStream outputStream = ActivityHolder.getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					outputStream.write(data);
				} catch (IOException e) {
					success = false;
				}
				outputStream.close();
			} catch (IOException e) {
				success = false;
			}
		} else {
			success = ActivityHolder.getActivity().deleteFile(filename);
		}
		return success;
	}

	public boolean platformRequest(String url) {
		return openPlatformUrl(url);
	}

	/**
	 * Sound is muted first. If the platform reports that it opened the URL, the app exits through
	 * state 3. Any Throwable gives false.
	 */
	public boolean openPlatformUrl(String data) {
		boolean success = true;
		if (soundPlayer != null) {
			soundPlayer.setMode(-1);
		}
		try {
			if (getPlatform().openUrl(data)) {
				requestState(3);
			}
		} catch (Throwable e) {
			success = false;
		}
		return success;
	}
}
