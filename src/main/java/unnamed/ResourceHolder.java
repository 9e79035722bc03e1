package unnamed;

public class ResourceHolder {
   Box model;
   TextLayout view;
   boolean active;
   byte state;
   boolean visible;
    
   /**
    * Drops both references so they can be collected; the flags keep their values.
    */
   public void release() {
      if (model != null) {
         model = null;
      }
      if (view != null) {
         view = null;
      }
   }
}
