package unnamed;

/**
 * FrameData holds an animation's frame sheets, the frame size, and the current frame index.
 */
public class FrameData {
    public Sheet[] frames;
    public int frameWidth;
    public int frameHeight;
    public int frameIndex;
}
