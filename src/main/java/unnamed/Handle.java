package unnamed;

/**
 * Handle is an open player that can be started, stopped, asked for its state and closed.
 */
public interface Handle {
    void close();

    int getState();

    boolean startPlayback(boolean loop);

    boolean stopPlayback();
}
