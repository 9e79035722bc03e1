/*
 * Switches between numbered GameScreen slots and drives their frame timing by polling.
 * requestSequence and setRequest only record a request. The next updateFrame then does one of
 * three things: a pending resume, a pending switch, or a timed redraw once the deadline in
 * nextFireTime has passed. A deadline of -1 means no timer runs. Key events reach the current
 * screen only while no switch is pending, and init must run before any slot can be filled.
 */
package unnamed;

public class SequenceController {
  int lastKeyCode = -1;
  private GameScreen[] items = null;
  private int currentIndex = -1, requestedIndex = -1;
  private boolean requestedAnimate = false, resumePending = false;
  /**
   * Absolute time in milliseconds of the next tick, or -1 when stopped.
   */
  private long nextFireTime=-1;
  /**
   * Needs currentIndex to name a filled slot, since the delay comes from that screen's frame
   * settings.
   */
  private void scheduleTimer() {
    nextFireTime =System.currentTimeMillis() +  items[currentIndex].frameSettings.frameDelayMs;
  }

  private void cancelTimer() {
    nextFireTime =-1;
  }


  public void updateFrame(final CanvasGraphics g) {
    if (items != null) {
      if (resumePending) {
        if ((requestedIndex < 0) && (currentIndex >= 0) && items[currentIndex] != null) {
          items[currentIndex].loadImages(true);
          if (items[currentIndex].frameSettings.resetKeysOnShow) { items[currentIndex].heldKeys = 0; items[currentIndex].active = true;
          }
          if (items[currentIndex].frameSettings.restartOnResume) {
            items[currentIndex].draw(g);
            scheduleTimer();
          }
        }
        resumePending = false;
      }
      else if (requestedIndex >= 0) {
        // The old screen may be told it lost focus and, with destroyOnLeave, destroyed and removed
        // from its slot.
        cancelTimer();
        if ((currentIndex >= 0) && items[currentIndex] != null) {
          if (items[currentIndex].frameSettings.notifyOnSwitch) {
            items[currentIndex].onFocusChanged(false);
          }
          if (items[currentIndex].frameSettings.destroyOnLeave) {
            items[currentIndex].destroy();
            items[currentIndex] = null;
          }
        }
        // An out-of-range index or an empty slot drops the request and keeps currentIndex, but the
        // leave steps above have already run.
        if ((requestedIndex < items.length) && (items[requestedIndex] != null)) {
          items[requestedIndex].previousIndex = currentIndex;
          currentIndex = requestedIndex;
          if (items[requestedIndex].frameSettings.resetKeysOnShow) { items[requestedIndex].heldKeys = 0; items[requestedIndex].active = true;
          }
          if (items[requestedIndex].frameSettings.notifyOnSwitch) {
            items[requestedIndex].loadImages(false);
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
         // The tick fires once the deadline has passed, and at most once per updateFrame call.
         if ( nextFireTime- currentTime <0)   {
           items[currentIndex].drawOverlay(g);
           // Only screens with repeating keep the timer going after each update; other screens
           // stop after one tick.
           if (items[currentIndex].frameSettings.repeating) {
             items[currentIndex].draw(g);
             scheduleTimer();
           } else {
             cancelTimer();
           }
           if (items[currentIndex].active) {
             items[currentIndex].onShow();
           }
         }
        
      }
    }
  }

  public void setItem(int index, GameScreen item, FrameSettings fs) {
    // Ignores a missing table, a null item, an index outside the table and an item equal to the
    // one already there; a different occupant is destroyed first.
    if (items != null && item != null && index>=0 && index< items.length && !item.equals(items[index])) {
      item.slot = index;
      if (items[index] != null) {
        items[index].destroy();
        items[index] = null;
      }
      items[index] = item;
      if (fs != null) {
        item.frameSettings.copyFrom(fs);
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
   * Only the first call creates the table and publishes this controller and the parent object
   * through GameScreen's static fields; later calls are ignored.
   */
  public void init(int sequenceCount, Object parent) {
    if (items == null) {
      GameScreen.sequence = this;
      GameScreen.sharedData = parent;
      items = new GameScreen[sequenceCount];
    }
  }

  public void keyPressed(final int keyCode) {
    if (items != null && requestedIndex < 0 && currentIndex >=0 && items[currentIndex] != null) {
            this.lastKeyCode = keyCode;
            // Key codes map to bits from 16 upward: 16 sets bit 0 and 20 sets bit 4. Java masks
            // int shift counts to five bits, so code 48 also sets bit 0.
            items[currentIndex].heldKeys |=  1 << (keyCode - 16);
            items[currentIndex].onButton(keyCode);
    }
  }

  public void requestSequence(int index, boolean animate) {
    requestedIndex = index;
    requestedAnimate = animate;
  }


  public void keyReleased(int keyCode) {
    if (items != null && requestedIndex < 0 && currentIndex >=0 && items[currentIndex] != null) {
            items[currentIndex].heldKeys &=  ~(1 << (keyCode - 16));
            items[currentIndex].keyReleased(keyCode);
    }
  }


  public void resume() {
    if (items != null && requestedIndex < 0 && currentIndex >=0 && items[currentIndex] != null) {
      items[currentIndex].loadImages(true);
      if (items[currentIndex].frameSettings.resetKeysOnShow) { items[currentIndex].heldKeys = 0; items[currentIndex].active = true;
      }
      if (items[currentIndex].frameSettings.restartOnResume) {
        scheduleTimer();
      }
    }
  }

  public void suspend() {
    if (items != null && requestedIndex < 0 && currentIndex >=0 && items[currentIndex] != null) {
      cancelTimer();
      items[currentIndex].onFocusChanged(true);
    }
  }

}
