/*
 * Lists player states, each with a numeric player state code and a list of the states it may be
 * entered from. The static block fills those lists once all constants exist. Idle, End and Error
 * accept every state, themselves included, while the others accept only the states named for them.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlaybackState {

    Idle(200),
    Initialized(200),
    Preparing(200),
    Prepared(300),
    Started(400),
    Stopped(300),
    Paused(300),
    PlaybackCompleted(300),
    End(0),
    Error(200);

    List validPredecessors;
    private final int playerState;

    static {
        Idle.validPredecessors = Arrays.asList(PlaybackState.copyValues());
        Initialized.validPredecessors = Arrays.asList(Idle);
        Preparing.validPredecessors = Arrays.asList(Initialized, Stopped);
        Prepared.validPredecessors = Arrays.asList(Initialized, Preparing, Stopped);
        // For example, Started may follow Prepared, Paused or PlaybackCompleted, but not Stopped,
        // which has to pass through Preparing or Prepared first.
        Started.validPredecessors = Arrays.asList(Prepared, Paused, PlaybackCompleted);
        Stopped.validPredecessors = Arrays.asList(Prepared, Started, Paused, PlaybackCompleted);
        Paused.validPredecessors = Arrays.asList(Started);
        PlaybackCompleted.validPredecessors = Arrays.asList(Started);
        End.validPredecessors = Arrays.asList(PlaybackState.copyValues());
        Error.validPredecessors = Arrays.asList(PlaybackState.copyValues());
    }

    private PlaybackState(int playerState) {
        this.playerState = playerState;
    }

    /**
     * Callers may change the returned array without affecting the constants.
     */
    public static PlaybackState[] copyValues() {
        return values().clone();
    }


    public int getPlayerState() {
        return playerState;
    }

}
