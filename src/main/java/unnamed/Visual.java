package unnamed;

/**
 * Something that the ScreenManager can show: the game's view or an overlay on top of it.
 */
public abstract class Visual {
    /**
     * Does nothing by default; override it to react to a resize.
     */
    protected void onSizeChanged(final int width, final int height) {
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract boolean isShown();
}
