/*
 * Measures frame timing from the system clock. Each update call counts a frame and records the
 * milliseconds since the previous call. Once more than the configured interval has passed, it
 * recomputes frames per second and starts a new counting window.
 */
package unnamed;

public class FrameTimer {

	private int updateInterval;
	private int frameCount;
	private long windowStart;
	private long lastTime;
	private int elapsed;
	private int delta;
	private int fps;
	private int totalTime;
	private int defaultInterval = 1000;
	
	public FrameTimer()
	{
		setRate( 1 );
		reset();
	}
	
	public int getElapsed() { 
		return elapsed;
	}
	
	public void reset() {
		frameCount = 0;
		windowStart = lastTime = System.currentTimeMillis();
		totalTime = 0;
	}
	
	public void setRate( int interval ) {
		updateInterval = interval * defaultInterval;
	}
	
	public void update() {
		long currentTimeMillis = System.currentTimeMillis();
		frameCount++;
		
		if ((currentTimeMillis - windowStart) > updateInterval) {
			long window = (currentTimeMillis - windowStart);
			if (window > 0) {
				// Example: 60 frames over a 1050 ms window give 60 * 1000 / 1050 = 57.
				fps = (int)((frameCount * defaultInterval) / window);
				
			}
			
			frameCount = 0;
			windowStart = currentTimeMillis;
		}
		elapsed = (int)(currentTimeMillis - lastTime);
		delta = elapsed * FixedPoint.parse( "0.001" ); 
		
		lastTime = currentTimeMillis;
		totalTime += delta;
	}

}
