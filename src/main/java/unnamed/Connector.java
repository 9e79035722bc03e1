/*
 * Wraps a connection to an http URL in an anonymous HttpConnection whose four methods forward
 * straight to the underlying HttpURLConnection, so callers read the status and the body through
 * the Releasable type.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Connector {

    /**
     * Opens an HTTP connection (a plain GET, sent when the response is first read); other
     * protocols throw a ConnectorException.
     */
    public static Releasable open(String name, int mode) throws IOException {
        URLConnection u = new URL(name).openConnection();
        if (!(u instanceof HttpURLConnection))
            throw new ConnectorException("Connector supports http only: " + name);
        // Declared final so the anonymous HttpConnection below can capture it.
        final HttpURLConnection c = (HttpURLConnection) u;
        return new HttpConnection() {
            public int getResponseCode() throws IOException { return c.getResponseCode(); }
            public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
            public InputStream openStream() throws IOException { return c.getInputStream(); }
            public void close() { c.disconnect(); }
        };
    }
}
