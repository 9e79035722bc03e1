/*
 * Static entry points that pass player creation straight to MediaCache; the private constructor
 * blocks instances.
 */
package unnamed;

import java.io.InputStream;

public class MediaFactory {
  private MediaFactory() {
  }

  public static Player fromStream(InputStream stream, String type) {
    return MediaCache.createFromStream(stream, type);
  }

  public static Player fromUri(String uri) {
    return MediaCache.createFromUri(uri);
  }
}
