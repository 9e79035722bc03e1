package unnamed;

import java.io.InputStream;

/**
 * Static entry points that delegate media creation to MediaCache.
 */
public class MediaFactory {
  private MediaFactory() {
  }

  public static MediaPlayer2 fromStream(InputStream stream, String type) {
    return MediaCache.createFromStream(stream, type);
  }

  public static MediaPlayer2 fromUri(String uri) {
    return MediaCache.createFromUri(uri);
  }
}
