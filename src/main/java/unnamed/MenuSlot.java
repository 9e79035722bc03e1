package unnamed;

/**
 * Slot state holding the current and previous box; release drops both boxes, after which the slot
 * must not be used.
 */
class MenuSlot {
    Box bounds;
    Box previous;
    byte kind;
    boolean alive;
    boolean touched;
    int frame;
    int state;
    int health;
    int speed;
    boolean animationSet;
    int strength;

    MenuSlot() {
        bounds = new Box();
        previous = new Box();
        touched = false;
        state = 0;
        health = 0;
        speed = 0;
        animationSet = false;
    }

    void release() {
        bounds = null;
        previous = null;
    }
}
