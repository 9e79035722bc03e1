/*
 * Callback receiving a named event and its data from a Player.
 */
package unnamed;

public interface EventHandler {
   void handleEvent(Player source, String event, Object data);
}
