package unnamed;

public class SequenceController {
  int lastKeyCode = -1;
  private GameScreen[] items = null;
  private int currentIndex = -1, requestedIndex = -1;
  private boolean requestedAnimate = false, resumePending = false;
  private long nextFireTime=-1;
  /**
   * Deadline = now + the current screen's frameDelayMs. A value of -1 means no timer is pending.
   */
  private void scheduleTimer() {
    nextFireTime =System.currentTimeMillis() +  items[currentIndex].settings.frameDelayMs;
  }

  private void cancelTimer() {
    nextFireTime =-1;
  }


  public void updateFrame(final CanvasGraphics g) {
    if (items != null) {
      // Resuming takes priority: a pending screen switch waits until the next frame.
      if (resumePending) {
        if ((requestedIndex < 0) && (currentIndex >= 0) && items[currentIndex] != null) {
          items[currentIndex].setActive(true);
          if (items[currentIndex].settings.showFps) { items[currentIndex].keyMask = 0; items[currentIndex].needsRedraw = true;
          }
          if (items[currentIndex].settings.vibrationEnabled) {
            items[currentIndex].draw(g);
            scheduleTimer();
          }
        }
        resumePending = false;
      }
      else if (requestedIndex >= 0) {
        cancelTimer();
        if ((currentIndex >= 0) && items[currentIndex] != null) {
          if (items[currentIndex].settings.soundEnabled) {
            items[currentIndex].setSuspended(false);
          }
          if (items[currentIndex].settings.pauseOnBlur) {
            items[currentIndex].destroy();
            items[currentIndex] = null;
          }
        }
        // An out-of-range or empty requested slot is dropped, but the old screen has already been
        // handled above.
        if ((requestedIndex < items.length) && (items[requestedIndex] != null)) {
          items[requestedIndex].previousIndex = currentIndex;
          currentIndex = requestedIndex;
          if (items[requestedIndex].settings.showFps) { items[requestedIndex].keyMask = 0; items[requestedIndex].needsRedraw = true;
          }
          if (items[requestedIndex].settings.soundEnabled) {
            items[requestedIndex].setActive(false);
          }
          if (requestedAnimate) {
            items[requestedIndex].draw(g);
            scheduleTimer();
          }
        }
        requestedIndex = -1;
      }
      else {
        if ( (currentIndex < 0) || (nextFireTime<0) )
          return;

        long currentTime= System.currentTimeMillis();
         // Compares by subtraction, so the check only fires once the deadline has passed.
         if ( nextFireTime- currentTime <0)   {
           items[currentIndex].update(g);
           // Only screens with fastForward keep the timer going after each update; other screens
           // stop after one tick.
           if (items[currentIndex].settings.fastForward) {
             items[currentIndex].draw(g);
             scheduleTimer();
           } else {
             cancelTimer();
           }
           if (items[currentIndex].needsRedraw) {
             items[currentIndex].refresh();
           }
         }
        
      }
    }
  }

  public void setItem(int index, GameScreen item, FrameSettings fs) {
    // Replacing a slot destroys its previous screen, while setting an equal screen again does
    // nothing.
    if (items != null && item != null && index>=0 && index< items.length && !item.equals(items[index])) {
      item.index = index;
      if (items[index] != null) {
        items[index].destroy();
        items[index] = null;
      }
      items[index] = item;
      if (fs != null) {
        item.settings.copyFrom(fs);
      }
    }
  }

  void setRequest(int seqIndex, boolean isAnimated) {
    requestedIndex = seqIndex;
    requestedAnimate = isAnimated;
  }

  public int getCurrentIndex() {
    return (items == null || currentIndex < 0) ? -1 : currentIndex;
  }

  /**
   * Runs only the first time; later calls keep the existing array and static bindings.
   */
  public void init(int sequenceCount, Object parent) {
    if (items == null) {
      GameScreen.controller = this;
      GameScreen.context = parent;
      items = new GameScreen[sequenceCount];
    }
  }

  public void keyPressed(final int keyCode) {
    if (items != null && requestedIndex < 0 && currentIndex >=0 && items[currentIndex] != null) {
            this.lastKeyCode = keyCode;
            // Key codes are taken as 16 upward into a bit mask, so codes outside 16..47 wrap
            // around the int shift.
            items[currentIndex].keyMask |=  1 << (keyCode - 16);
            items[currentIndex].onKeyPressed(keyCode);
    }
  }

  public void requestSequence(int index, boolean animate) {
    requestedIndex = index;
    requestedAnimate = animate;
  }


  public void keyReleased(int keyCode) {
    if (items != null && requestedIndex < 0 && currentIndex >=0 && items[currentIndex] != null) {
            items[currentIndex].keyMask &=  ~(1 << (keyCode - 16));
            items[currentIndex].onKeyReleased(keyCode);
    }
  }


  public void resume() {
    if (items != null && requestedIndex < 0 && currentIndex >=0 && items[currentIndex] != null) {
      items[currentIndex].setActive(true);
      if (items[currentIndex].settings.showFps) { items[currentIndex].keyMask = 0; items[currentIndex].needsRedraw = true;
      }
      if (items[currentIndex].settings.vibrationEnabled) {
        scheduleTimer();
      }
    }
  }

  public void suspend() {
    if (items != null && requestedIndex < 0 && currentIndex >=0 && items[currentIndex] != null) {
      cancelTimer();
      items[currentIndex].setSuspended(true);
    }
  }

}
