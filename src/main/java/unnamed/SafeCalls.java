package unnamed;

/**
 * Each method passes a call on to the wrapper and skips it when the wrapper is null.
 */
public class SafeCalls {
    public static void notifyInt(final ViewWrapper viewWrapper, final int n) {
        if (viewWrapper != null) {
            viewWrapper.onKeyPressed(n);
        }
    }

    public static void notifyIntPair(final ViewWrapper viewWrapper, final int n, final int n2) {
        if (viewWrapper != null) {
            viewWrapper.onShow(n, n2);
        }
    }

    public static void notifyVoid(final ViewWrapper viewWrapper) {
        if (viewWrapper != null) {
            viewWrapper.onFocusLost();
        }
    }

    public static void notifySingle(final ViewWrapper viewWrapper, final int n) {
        if (viewWrapper != null) {
            viewWrapper.onKeyReleased(n);
        }
    }

    public static void notifyPairB(final ViewWrapper viewWrapper, final int n, final int n2) {
        if (viewWrapper != null) {
            viewWrapper.onScrollChanged(n, n2);
        }
    }

    public static void notifyRelease(final ViewWrapper viewWrapper) {
        if (viewWrapper != null) {
            viewWrapper.onFocusGained();
        }
    }

    public static void notifyPairC(final ViewWrapper viewWrapper, final int n, final int n2) {
        if (viewWrapper != null) {
            viewWrapper.onSizeChanged(n, n2);
        }
    }

    public static void notifyPairD(final ViewWrapper viewWrapper, final int n, final int n2) {
        if (viewWrapper != null) {
            viewWrapper.onPointerDrag(n, n2);
        }
    }
}
