package unnamed;

/**
 * Common interface for the media objects returned by MediaFactory.
 */
public interface MediaPlayer2 {
  long transfer(long value);

  void onEndOfMedia();

  void onDurationChanged();

  void close();

  int getState();

  void start();

  void stop();

  void setPriority(int priority);
}
