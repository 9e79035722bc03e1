package unnamed;

/**
 * Per-screen timing and feedback options.
 */
public class FrameSettings {

	public long frameDelayMs = 10;

	public boolean fastForward = false;

	public boolean soundEnabled = true;

	public boolean vibrationEnabled = true;

	public boolean pauseOnBlur = false;

	public boolean showFps = true;

	/**
	 * Copies every field from set, which must not be null.
	 */
	void copyFrom(FrameSettings set) {
		frameDelayMs = set.frameDelayMs;
		fastForward = set.fastForward;
		soundEnabled = set.soundEnabled;
		vibrationEnabled = set.vibrationEnabled;
		pauseOnBlur = set.pauseOnBlur;
		showFps = set.showFps;
	}
}
