package unnamed;

/**
 * Receives named events from a media player along with their data.
 */
public interface EventHandler {
   void handleEvent(MediaPlayer2 source, String event, Object data);
}
