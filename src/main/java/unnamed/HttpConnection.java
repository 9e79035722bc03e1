package unnamed;

/**
 * Connection that reports the HTTP status code and message.
 */
public interface HttpConnection extends Connection {
   int getResponseCode();

   String getResponseMessage();
}
