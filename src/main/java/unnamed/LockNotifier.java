/*
 * Sets a volatile flag and wakes all threads waiting on a private lock object. log has an empty
 * body, so its calls do nothing. Subclasses supply the owner and the name.
 */
package unnamed;

abstract class LockNotifier {
   private final String name;
   final AudioPlayer owner;
   private final Object lock;
   private volatile boolean signaled;
   
    
   protected LockNotifier(AudioPlayer owner_, String name_) {
      owner = owner_;
      lock = new Object();
      name = name_;
   }
    
    private void log(String string) {
   }
   
   public void notifyWaiters() {
      log("notifier is acquiring lock");
       
      try {
         synchronized (lock) {
            signaled = true;
            lock.notifyAll();
         }
      }  finally {
         log("notifier released lock");
      }
   }
}
