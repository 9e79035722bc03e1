package unnamed;

/**
 * A thing in play, holding its current and previous box; release drops both boxes, after which
 * the actor must not be used.
 */
class Actor {
    Box bounds;
    Box previous;
    byte kind;
    boolean alive;
    boolean touched;
    int frame;
    int state;
    int health;
    int speed;
    boolean mirrored;
    int strength;

    Actor() {
        bounds = new Box();
        previous = new Box();
        touched = false;
        state = 0;
        health = 0;
        speed = 0;
        mirrored = false;
    }

    /**
     * Only the two boxes are cleared; every other field keeps its value.
     */
    void release() {
        bounds = null;
        previous = null;
    }
}
