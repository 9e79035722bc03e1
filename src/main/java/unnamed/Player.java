/*
 * Playback contract returned by MediaCache and MediaFactory, covering timing, looping, state and
 * end-of-media callbacks.
 */
package unnamed;

public interface Player {
  long setMediaTime(long value);

  void onEndOfMedia();

  void onDurationChanged();

  void close();

  int getState();

  void start();

  void stop();

  void setLoopCount(int priority);
}
