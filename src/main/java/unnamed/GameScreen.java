/*
 * Base screen whose hook methods are empty for subclasses to override. All screens share the
 * static sequence controller and the static shared data, and setRequest forwards requests to that
 * controller when one is set.
 */
package unnamed;

public class GameScreen {
  static SequenceController sequence;
  public static Object sharedData;
  int heldKeys = 0;
  int previousIndex = -1;
  boolean active = true;
  int slot = 0;
  protected FrameSettings frameSettings = new FrameSettings();

  protected void draw(CanvasGraphics graphics) {
  }

  protected void onFocusChanged(boolean focused) {
  }

  protected void onShow() {
  }

  protected Object getSharedData() {
    return sharedData;
  }

  public void setRequest(int request, boolean immediate) {
    if(sequence != null) {
      sequence.setRequest(request, immediate);
    }

    // Recorded even when there is no controller; the byte cast keeps the low eight bits, so 200 is
    // stored as -56.
    GameContext.menuState = (byte)request;
  }

  protected void loadImages(boolean load) {
  }

  protected void onButton(int button) {
  }

  public void destroy() {
  }

  protected void drawOverlay(CanvasGraphics graphics) {
  }

  protected void keyReleased(int key) {
  }
}
