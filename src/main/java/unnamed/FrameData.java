package unnamed;

/**
 * FrameData holds an animation's frame sheets, the frame count and the frame size.
 */
public class FrameData {
    public Sheet[] frames;
    public int frameCount;
    public int width;
    public int height;
}
