/*
 * Drives an Android MediaPlayer through a tracked PlaybackState. Each player call is guarded by
 * PlayerMethod.isAllowedFor, and after the call performAction passes that method's resultState to
 * transition, which alone decides whether state moves. The constructor builds the player through
 * initPlayer: a prepared player from a resource id, or a fresh instance for a file path.
 * startPlayback then loads the file, sets looping, prepares and starts it, while stopPlayback and
 * close stop or release it. transition and updateState are synchronized, so concurrent callers
 * change state one at a time.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileInputStream;

/**
 * Wraps an Android MediaPlayer and tracks its lifecycle in a PlaybackState, so each player call is
 * made only when the matching PlayerMethod allows it from the current state.
 */
public class AudioPlayer implements Handle {
	/**
	 * Replaced by each initPlayer call and set to null by close once released.
	 */
	MediaPlayer player;
	private final int resourceId;
	final HandlePlayer parent;
	private final String contentType;
	private final String filePath;
	private final boolean isMidi;
	private final MediaPlayerListener listener;
	/**
	 * Set after the first startPlayback, so every later call rebuilds the player through
	 * initPlayer before loading the file again.
	 */
	private boolean wasStarted;
	PlaybackState state = PlaybackState.Idle;
	LockNotifier seekLock = new NamedLockNotifier(this, "seekTo");
	
	public AudioPlayer(HandlePlayer aParent, String aContentType, int aResourceId) {
		this(aParent, aContentType, null, aResourceId);
	}
	public AudioPlayer(HandlePlayer aParent, String aContentType, String aPathArgument) {
		this(aParent, aContentType, aPathArgument, 0);
	}
	private AudioPlayer(HandlePlayer aParent, String aContentType, String aPathArgument, int aResourceId) {
		ActivityHolder.bind(this);
		parent = aParent;
		contentType = aContentType;
		filePath = aPathArgument;
		resourceId = aResourceId;
		isMidi = contentType.toLowerCase().contains("mid");
		listener = new MediaPlayerListener(this);
		initPlayer();
		configureListeners();
	}
	/**
	 * Moves to aNewState only if all of these hold: it differs from the current state, the current
	 * state is listed in aNewState.validPredecessors, Error is left only by reset, and
	 * PlaybackCompleted is not left by stop. Otherwise the call is silently ignored.
	 */
	private synchronized void transition(PlaybackState aNewState, PlayerMethod anAction) {
		if (state != aNewState
				&& (state != PlaybackState.Error || anAction == PlayerMethod.reset)
				&& (state != PlaybackState.PlaybackCompleted || anAction != PlayerMethod.stop)
				&& aNewState.validPredecessors.contains(state)) {
			updateState(aNewState);
		}
	}
	final String describeError(int aWhat) {
		String message;
		switch (aWhat) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				message = "Media server died.";
				break;
			default:
				message = "Unspecified media player error.";
				break;
		}
		return message;
	}
	private void performAction(PlayerMethod anAction) {
		transition(anAction.resultState, anAction);
	}
	final void wakeSeekWaiters() {
		seekLock.notifyWaiters();
	}
	private boolean prepare() {
		try {
			boolean prepared = false;
			if (PlayerMethod.prepare.isAllowedFor(this)) {
				performAction(PlayerMethod.prepare);
				player.prepare();
				logCall("prepare");
				prepared = state == PlaybackState.Prepared;
			}
			return prepared;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	private void initPlayer() {
		close();
		if (filePath == null) {
			// MediaPlayer.create returns a player that is already prepared, so state is set
			// directly rather than through transition.
			player = MediaPlayer.create(ActivityHolder.getActivity(), resourceId);
			state = PlaybackState.Prepared;
		} else {
			player = new MediaPlayer();
			performAction(PlayerMethod.newInstance);
		}
	}
	final boolean resetPlayer() {
		if (PlayerMethod.reset.isAllowedFor(this)) {
			player.reset();
			// Stream type and listeners are applied again to the reset player before state returns
			// to Idle.
			configureListeners();
			performAction(PlayerMethod.reset);
		}
		// Also true when reset was not allowed but the player was already Idle.
		return state == PlaybackState.Idle;
	}
	private void configureListeners() {
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(listener);
		player.setOnSeekCompleteListener(listener);
		player.setOnErrorListener(listener);
	}
	void setState(PlaybackState aNewState) {
		// Passes no action, so a player in Error never leaves it through this path.
		transition(aNewState, null);
	}
	final synchronized void updateState(PlaybackState aNewState) {
		state = aNewState;
	}
	private void logDebug(String aMessage) {
	}
	private boolean isPlaying() {
		return PlayerMethod.isPlaying.isAllowedFor(this) && player.isPlaying();
	}
	private boolean loadFile(String aFilePath) {
		try {
			if (PlayerMethod.setDataSource.isAllowedFor(this)) {
				// Closed in finally right after setDataSource takes its descriptor, even if that
				// call throws.
				FileInputStream in = new FileInputStream(aFilePath);
				try {
					player.setDataSource(in.getFD());
				} finally {
					in.close();
				}
				logCall("setDataSource");
				performAction(PlayerMethod.setDataSource);
			}
			return state == PlaybackState.Initialized;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	private static void logCall(String aMethod) {
	}
	private void setLooping(boolean aLooping) {
		if (PlayerMethod.setLooping.isAllowedFor(this)) {
			player.setLooping(aLooping);
		}
	}
	@Override
	public boolean startPlayback(boolean aLoop) {
		boolean started = false;
		if (wasStarted) {
			initPlayer();
		}
		loadFile(filePath);
		setLooping(aLoop);
		prepare();
		if (PlayerMethod.start.isAllowedFor(this)) {
			player.start();
			logCall("start");
			performAction(PlayerMethod.start);
			started = state == PlaybackState.Started;
		}
		// Set even when start was not allowed, so the next call still rebuilds the player.
		wasStarted = true;
		return started;
	}
	@Override
	public void close() {
		if (player != null && PlayerMethod.release.isAllowedFor(this)) {
			player.release();
			logCall("release");
			// Cleared before performAction, so a second close skips the release.
			player = null;
			performAction(PlayerMethod.release);
		}
	}
	@Override
	public boolean stopPlayback() {
		boolean stopped = false;
		if (PlayerMethod.stop.isAllowedFor(this)) {
			player.stop();
			logCall("stop");
			// Spins, yielding the thread, until the player no longer reports playing; isPlaying
			// checks permission first, so a state that disallows it also ends the loop.
			while (this.isPlaying()) {
				logDebug("isPlaying()=true, waiting until mediaPlayer stops...");
				Thread.yield();
			}
			logCall("until isPlaying becomes false");
			performAction(PlayerMethod.stop);
			// Reports true once stop was allowed, whatever state transition leaves.
			stopped = true;
		}
		return stopped;
	}
	@Override
	public int getState() {
		return state.getPlayerState();
	}
	@Override
	public String toString() {
		return "state: " + state + ", toString:" + player;
	}
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable aThrown) throws T {
		// The cast to the erased type T lets a checked exception escape without a throws clause;
		// the RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) aThrown;
	}
}
