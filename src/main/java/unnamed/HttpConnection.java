/*
 * A Connection that also reports the HTTP response code and message.
 */
package unnamed;

public interface HttpConnection extends Connection {
   int getResponseCode() throws java.io.IOException;

   String getResponseMessage() throws java.io.IOException;
}
