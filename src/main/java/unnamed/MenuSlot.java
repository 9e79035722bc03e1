package unnamed;

/**
 * Slot state holding the current and previous box; release drops both boxes, after which the slot
 * must not be used.
 */
class MenuSlot {
    Box current;
    Box previous;
    byte kind;
    boolean active;
    boolean dirty;
    int index;
    int left;
    int top;
    int right;
    boolean locked;
    int offset;

    MenuSlot() {
        current = new Box();
        previous = new Box();
        dirty = false;
        left = 0;
        top = 0;
        right = 0;
        locked = false;
    }

    void release() {
        current = null;
        previous = null;
    }
}
