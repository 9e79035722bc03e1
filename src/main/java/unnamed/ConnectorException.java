package unnamed;

/**
 * Thrown when Connector cannot open a connection for the given name.
 */
public class ConnectorException extends java.io.IOException {
    /**
     * The message is kept as the IOException detail text.
     */
    public ConnectorException(String message) {
        super(message);
    }
}
