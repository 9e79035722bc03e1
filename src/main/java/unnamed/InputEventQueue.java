/*
 * Buffers pointer input for the game loop. onPointer moves raw coordinates into view space, clips
 * them to an area, tracks press state for each pointer and enqueues events into a 20-slot ring
 * buffer. pollEvent copies the oldest event into the current-event fields that the getters return.
 * init must run before any pointer input, and setEnabled(true) allocates the buffer. While the
 * queue is disabled nothing is queued, but press state still updates. Action 1 starts a press, 2
 * continues it and 3 ends it. queueLock guards the buffer and areaLock guards the area bounds.
 */
package unnamed;

public final class InputEventQueue
{
	private static int eventX;
	private static int eventY;
	private static byte eventType;
	private static long eventTime;
	private static byte eventPointer;

	private static boolean enabled;
	/**
	 * These hold the requested size of the area. A negative value means the area follows the view
	 * size.
	 */
	private static int rangeHeight;
	private static int rangeWidth;
	private static int areaHeight;
	private static int areaWidth;
	private static int areaX;
	private static int areaY;
	private static int offsetX;
	private static int offsetY;
	private static final Object queueLock = new Object();
	private static final Object areaLock = new Object();
	/**
	 * Ring of reused event objects. head is the oldest event, tail is the newest slot and count is
	 * the number of pending events.
	 */
	private static PointerEvent[] events;
	private static int head;
	private static int tail;
	private static int count;
	private static boolean[] pressed;
	private static int[] pressXs;
	private static int[] pressYs;
	private static long[] pressTimeStamps;
	private static long[] pressTimes;
	private static boolean[] dragging;
	private static boolean multiTouch;
	/**
	 * Event times are stored as int offsets from this start time, and pollEvent adds it back.
	 */
	private static final long startTime;
	private static boolean suspended;
	private static boolean locked;

	static
	{
		startTime = System.currentTimeMillis();
	}

	private InputEventQueue()
	{
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static void updateBounds()
	{
		// When the area follows the view size, the bounds are reapplied so that they track a
		// resize. The offset is refreshed every time.
		if (rangeWidth < 0 || rangeHeight < 0)
		{
			setBounds(areaX, areaY, rangeWidth, rangeHeight);
		}

		setOffset(GameCanvas.instance.getViewOffsetX(),
			GameCanvas.instance.getViewOffsetY());
	}

	public static boolean pollEvent()
	{
		boolean polled = false;
		// count is read outside the lock as a quick check. Whether the queue is enabled is checked
		// again under the lock.
		if (count > 0 && !suspended)
		{
			synchronized (queueLock)
			{
				if (enabled)
				{
					PointerEvent event = events[head];
					eventX = event.x;
					eventY = event.y;
					eventType = event.action;
					eventTime = event.time + startTime;
					eventPointer = event.pointerId;
					--count;
					// For example, head 19 wraps around to 0.
					head = (head + 1) % 20;
					polled = true;
				}
			}
		}

		return polled;
	}

	public static void clearQueue()
	{
		synchronized (queueLock)
		{
			count = 0;
			// tail is set to 19 so that the first advanceQueue moves it to slot 0, which is head.
			tail = 20 - 1;
			head = 0;
			eventX = 0;
			eventY = 0;
			eventType = 0;
			eventTime = -1L;
		}
	}

	public static int getEventX()
	{
		return eventX;
	}

	public static int getEventY()
	{
		return eventY;
	}

	public static byte getEventType()
	{
		return eventType;
	}

	public static byte getEventPointer()
	{
		return eventPointer;
	}

	public static void init()
	{
		rangeWidth = -1;
		rangeHeight = -1;
		areaWidth = GameCanvas.instance.getViewWidth();
		areaHeight = GameCanvas.instance.getViewHeight();
		
		// Each per-pointer array has one slot, for pointer id 0.
		pressTimes = new long[1];
		pressXs = new int[1];
		pressYs = new int[1];
		pressTimeStamps = new long[1];
		dragging = new boolean[1];
		pressed = new boolean[1];
	}

	public static void releasePressed()
	{
		// Enqueues a release at each held pointer's last position, stamped with the current time.
		final long now = System.currentTimeMillis();

		for (int pointer = 0; pointer < pressed.length; ++pointer)
		{
			if (pressed[pointer])
			{
				enqueue((byte)pointer, pressXs[pointer], pressYs[pointer], (byte)3,
					now);
			}
		}
	}

	// Advances the tail; when the ring buffer is full, the oldest events are dropped.
	private static void advanceQueue()
	{
		tail = (tail + 1) % 20;
		// The buffer is full when tail reaches head while events are still pending.
		if (count > 0 && tail == head)
		{
			byte removed = 1;
			boolean skippedRelease = false;
			short index = (short)head;

			// A release at head is kept, and the event after it is examined instead.
			if (events[index].action == 3)
			{
				index = (short)((index + 1) % 20);
				skippedRelease = true;
			}

			// A press followed by its release is dropped as a pair. Otherwise the press is swapped
			// forward so that the event after it is the one dropped.
			if (events[index].action == 1)
			{
				short next = (short)((index + 1) % 20);

				if (events[next].action == 3)
				{
					removed = 2;
				}
				else
				{
					swapEvents(index, next);
				}
			}

			// This moves the skipped release forward past the dropped slots. For example, [R, P,
			// D] becomes [R, D, P] and then [D, R, P], and head moves to 1, so D is dropped while
			// R and then P are kept.
			if (skippedRelease)
			{
				if (removed == 2)
				{
					index = (short)((index + 1) % 20);
				}

				swapEvents(head, index);
			}

			head = (head + removed) % 20;
			count -= removed;
		}
	}

	public static void onPointer(byte id, int x, int y, byte mode, long timestamp)
	{
		// A locked queue drops all input. Without multi-touch, only pointer 0 is accepted.
		if (locked || !multiTouch && id != 0)
			return;

		x -= offsetX;
		y -= offsetY;
		boolean inArea;
		
		synchronized (areaLock)
		{
			inArea = x >= areaX && y >= areaY && x < areaX + areaWidth &&
				y < areaY + areaHeight;

			// A held pointer that leaves the area is clamped to the nearest edge and turned into a
			// release. With areaX 0 and width 240, x 250 becomes 239.
			if (!inArea && pressed[id])
			{
				if (x < areaX)
				{
					x = areaX;
				}
				else if (x >= areaX + areaWidth)
				{
					x = areaX + areaWidth - 1;
				}

				if (y < areaY)
				{
					y = areaY;
				}
				else if (y >= areaY + areaHeight)
				{
					y = areaY + areaHeight - 1;
				}

				inArea = true;
				mode = 3;
			}
		}

		if (inArea)
		{
			// A release with no matching press is dropped, and a drag with no press starts one.
			if (!pressed[id])
			{
				if (mode == 3)
					return;
				
				if (mode == 2)
					mode = 1;
			}
			
			// A second press first emits a release at the old position, so each press is paired
			// with a release.
			if (mode == 1 && pressed[id])
			{
				enqueue(id, pressXs[id], pressYs[id], (byte)3,
					pressTimeStamps[id]);
			}
			
			enqueue(id, x, y, mode, timestamp);
		}
	}

	private static void enqueue(byte pid, int x, int y, byte mode,
		long timestamp)
	{
		synchronized (queueLock)
		{
			if (enabled)
			{
				advanceQueue();
				++count;
				PointerEvent event = events[tail];
				event.x = (short)x;
				event.y = (short)y;
				event.action = mode;
				event.pointerId = pid;
				event.time = (int)(timestamp - startTime);
			}
		}

		// Press state updates even when the queue is disabled and nothing was enqueued.
		pressed[pid] = mode == 1 || mode == 2;
		pressXs[pid] = x;
		pressYs[pid] = y;
		pressTimeStamps[pid] = timestamp;
	}

	public static boolean setBounds(int x, int y, int w, int h)
	{
		synchronized (areaLock)
		{
			rangeWidth = w;
			rangeHeight = h;
			areaX = x;
			areaY = y;

			// A negative size means the area uses the full view size.
			if (w < 0)
			{
				areaWidth = GameCanvas.instance.getViewWidth();
			}
			else
			{
				areaWidth = w;
			}

			if (h < 0)
			{
				areaHeight = GameCanvas.instance.getViewHeight();
			}
			else
			{
				areaHeight = h;
			}

			return true;
		}
	}

	public static void setOffset(int dx, int dy)
	{
		offsetX = dx;
		offsetY = dy;
	}

	/**
	 * This always returns true. Enabling allocates a fresh buffer and clears it; disabling drops
	 * the buffer and its pending count.
	 */
	public static boolean setEnabled(boolean enabled_)
	{
		synchronized (queueLock)
		{
			if (enabled != enabled_)
			{
				enabled = enabled_;

				if (enabled_)
				{
					events = new PointerEvent[20];

					for (int i = events.length - 1; i >= 0; --i)
					{
						events[i] = new PointerEvent();
					}

					clearQueue();
					return true;
				}

				events = null;
				count = 0;
			}

			return true;
		}
	}

	private static void swapEvents(int i1, int i2)
	{
		PointerEvent tmpEvent = events[i1];
		events[i1] = events[i2];
		events[i2] = tmpEvent;
	}

	public static boolean invert(boolean value)
	{
		return !value;
	}

	/**
	 * While suspended, pollEvent returns false but events keep queueing, and the oldest are
	 * dropped once the buffer is full.
	 */
	public static void setSuspended(boolean suspended_)
	{
		suspended = suspended_;
	}

	public static void setLocked(boolean locked_)
	{
		locked = locked_;
	}
}
