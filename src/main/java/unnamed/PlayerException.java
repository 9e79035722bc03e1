package unnamed;

/**
 * A player failed to do what it was asked.
 */
public class PlayerException extends Exception {
    /**
     * This is checked, so callers must catch or declare it.
     */
    public PlayerException(final String message) {
        super(message);
    }
}
