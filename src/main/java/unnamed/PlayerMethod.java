/*
 * Maps each player operation to the playback state it leads to and to the states in which it may
 * be called, following the Android MediaPlayer state rules. isAllowedFor checks an AudioPlayer's
 * current state against that list. A player found in the Error state is reset first, so the check
 * is made against the state after the reset.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlayerMethod {
  /**
   * A null result state marks operations, such as setters and queries, that carry no target state.
   */
  setVolume(null, Arrays.asList(new PlaybackState[]{PlaybackState.Idle, PlaybackState.Initialized, PlaybackState.Stopped, PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Paused, PlaybackState.PlaybackCompleted})),
   start(PlaybackState.Started, Arrays.asList(new PlaybackState[]{PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Paused, PlaybackState.PlaybackCompleted})),
   stop(PlaybackState.Stopped, Arrays.asList(new PlaybackState[]{PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Stopped, PlaybackState.Paused, PlaybackState.PlaybackCompleted})),
   setLooping(null, Arrays.asList(new PlaybackState[]{PlaybackState.Idle, PlaybackState.Initialized, PlaybackState.Stopped, PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Paused, PlaybackState.PlaybackCompleted})),
   /**
    * setDataSource is allowed only from Idle, so a player must be reset or newly created before a
    * new source is set.
    */
   setDataSource(PlaybackState.Initialized, Arrays.asList(new PlaybackState[]{PlaybackState.Idle})),
   setAudioStreamType(null, Arrays.asList(new PlaybackState[]{PlaybackState.Idle, PlaybackState.Initialized, PlaybackState.Stopped, PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Paused, PlaybackState.PlaybackCompleted})),
   seekTo(null, Arrays.asList(new PlaybackState[]{PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Paused, PlaybackState.PlaybackCompleted})),
   /**
    * reset is the only entry here that lists Error explicitly; release and newInstance accept
    * every value returned by copyValues.
    */
   reset(PlaybackState.Idle, Arrays.asList(new PlaybackState[]{PlaybackState.Idle, PlaybackState.Initialized, PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Paused, PlaybackState.Stopped, PlaybackState.PlaybackCompleted, PlaybackState.Error})),
   /**
    * Both prepare forms accept Initialized or Stopped. So a stopped player must be prepared again
    * before start, which needs Prepared, Started, Paused or PlaybackCompleted.
    */
   prepare(PlaybackState.Prepared, Arrays.asList(new PlaybackState[]{PlaybackState.Initialized, PlaybackState.Stopped})),
   prepareAsync(PlaybackState.Preparing, Arrays.asList(new PlaybackState[]{PlaybackState.Initialized, PlaybackState.Stopped})),
   pause(PlaybackState.Paused, Arrays.asList(new PlaybackState[]{PlaybackState.Started, PlaybackState.Paused})),
   getCurrentPosition(null, Arrays.asList(new PlaybackState[]{PlaybackState.Idle, PlaybackState.Initialized, PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Paused, PlaybackState.Stopped, PlaybackState.PlaybackCompleted})),
   getDuration(null, Arrays.asList(new PlaybackState[]{PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Paused, PlaybackState.Stopped, PlaybackState.PlaybackCompleted})),
   isPlaying(null, Arrays.asList(new PlaybackState[]{PlaybackState.Idle, PlaybackState.Initialized, PlaybackState.Prepared, PlaybackState.Started, PlaybackState.Paused, PlaybackState.Stopped, PlaybackState.PlaybackCompleted})),
   release(PlaybackState.End, Arrays.asList(PlaybackState.copyValues())),
   newInstance(PlaybackState.Idle, Arrays.asList(PlaybackState.copyValues()));
  final PlaybackState resultState;
  private final List validStates;

  private PlayerMethod(PlaybackState resultState, List validStates) {
    this.resultState = resultState;
    this.validStates = validStates;
  }

  private boolean isValid(PlaybackState state) {
    return this.validStates.contains(state);
  }

  /**
   * Resetting changes player.state before the lookup, so a call on an errored player is judged
   * against whatever state resetPlayer leaves, not against Error.
   */
  public boolean isAllowedFor(AudioPlayer player) {
    if(player.state == PlaybackState.Error) {
      player.resetPlayer();
    }

    return this.isValid(player.state);
  }
}
