/*
 * Holds per-screen frame options with defaults. copyFrom overwrites all six fields of this
 * instance from another one, which must not be null.
 */
package unnamed;

public class FrameSettings {

	public long frameDelayMs = 10;

	public boolean repeating = false;

	public boolean notifyOnSwitch = true;

	public boolean restartOnResume = true;

	public boolean destroyOnLeave = false;

	public boolean resetKeysOnShow = true;

	void copyFrom(FrameSettings set) {
		frameDelayMs = set.frameDelayMs;
		repeating = set.repeating;
		notifyOnSwitch = set.notifyOnSwitch;
		restartOnResume = set.restartOnResume;
		destroyOnLeave = set.destroyOnLeave;
		resetKeysOnShow = set.resetKeysOnShow;
	}
}
