package unnamed;

/** One card of the intro screen: its box and its text. */
public class IntroCard {
   Box bounds;
   TextLayout label;
   boolean active;
   byte state;
   boolean visible;
    
   /**
    * Drops both references so they can be collected; the flags keep their values.
    */
   public void release() {
      // A second call leaves both fields null; the checks change nothing.
      if (bounds != null) {
         bounds = null;
      }
      if (label != null) {
         label = null;
      }
   }
}
