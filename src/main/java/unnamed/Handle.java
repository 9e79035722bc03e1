package unnamed;

/**
 * Handle is an open resource that can be closed, polled for how much data is available, and waited
 * on.
 */
public interface Handle {
    void close();

    boolean isOpen();

    int available();

    boolean waitFor(boolean blocking);
}
