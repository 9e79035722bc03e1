/*
 * Base for views whose size and visibility are read from the Android view held by ActivityHolder.
 * Every input and lifecycle hook is an empty default for subclasses to override. isShown requires
 * a non-zero size as well as a shown view.
 */
package unnamed;

import android.util.AndroidRuntimeException;
import android.view.View;

public abstract class ViewWrapper extends Visual {
    private static boolean inited;

    static {
        ViewWrapper.inited = false;
    }

    protected ViewWrapper() {
    }

    @Override
    protected void onSizeChanged(final int n, final int n2) {
    }

    protected void onKeyPressed(final int n) {
    }

    protected void onKeyReleased(final int n) {
    }

    protected void onHidden() {
    }

    protected void onShown() {
    }

    protected void onPointerPressed(final int n, final int n2) {
    }

    protected void onPointerReleased(final int n, final int n2) {
    }

    protected void onPointerDrag(final int n, final int n2) {
    }

    /**
     * Errors from the Android runtime while going full screen are swallowed, and nothing is done
     * when fullScreen is false.
     */
    public void setFullScreenMode(final boolean fullScreen) {
        if (fullScreen) {
            try {
                ActivityHolder.getActivity().i();
            } catch (AndroidRuntimeException ex) {
            }
        }
    }

    @Override
    public int getHeight() {
        // ActivityHolder.getView() must return a view here, as the result is used without a null
        // check.
        return ActivityHolder.getView().getHeight();
    }

    @Override
    public int getWidth() {
        return ActivityHolder.getView().getWidth();
    }

    @Override
    public boolean isShown() {
        final View view = ActivityHolder.getView();
        // A view that is shown but laid out at 0 by 0 still counts as not shown.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }
}
