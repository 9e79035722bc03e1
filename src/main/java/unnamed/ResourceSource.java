/*
 * Opens an input stream for a resource that can also be released.
 */
package unnamed;

import java.io.InputStream;

public interface ResourceSource extends Releasable {
  InputStream openStream() throws java.io.IOException;
}
