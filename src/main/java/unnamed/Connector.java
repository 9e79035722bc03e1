package unnamed;

public class Connector {

    /**
     * Connections are not supported here; this always throws a ConnectorException.
     */
    public static Releasable open(String name, int mode) throws ConnectorException {
        // Every call fails, so callers must catch the exception.
        throw new ConnectorException("Connector not yet implemented. Use JgCanvasNetwork API instead");
    }
}
