/*
 * Static forwarders that pass key, pointer, size and visibility events to a ViewWrapper and do
 * nothing when it is null. Each call maps onto the matching protected hook of the same name,
 * except pointerDragged, which goes to onPointerDrag.
 */
package unnamed;

public class SafeCalls {
    /**
     * Sharing the package lets these methods reach ViewWrapper's protected hooks, and the null
     * check turns events for a missing view into no-ops.
     */
    public static void keyPressed(final ViewWrapper viewWrapper, final int n) {
        if (viewWrapper != null) {
            viewWrapper.onKeyPressed(n);
        }
    }

    public static void sizeChanged(final ViewWrapper viewWrapper, final int n, final int n2) {
        if (viewWrapper != null) {
            viewWrapper.onSizeChanged(n, n2);
        }
    }

    public static void shown(final ViewWrapper viewWrapper) {
        if (viewWrapper != null) {
            viewWrapper.onShown();
        }
    }

    public static void keyReleased(final ViewWrapper viewWrapper, final int n) {
        if (viewWrapper != null) {
            viewWrapper.onKeyReleased(n);
        }
    }

    public static void pointerReleased(final ViewWrapper viewWrapper, final int n, final int n2) {
        if (viewWrapper != null) {
            viewWrapper.onPointerReleased(n, n2);
        }
    }

    public static void hidden(final ViewWrapper viewWrapper) {
        if (viewWrapper != null) {
            viewWrapper.onHidden();
        }
    }

    public static void pointerPressed(final ViewWrapper viewWrapper, final int n, final int n2) {
        if (viewWrapper != null) {
            viewWrapper.onPointerPressed(n, n2);
        }
    }

    public static void pointerDragged(final ViewWrapper viewWrapper, final int n, final int n2) {
        if (viewWrapper != null) {
            viewWrapper.onPointerDrag(n, n2);
        }
    }
}
