package unnamed;

/**
 * A shot: an age, a box and an active flag; every new shot gets its own box.
 */
class Shot {
    int age;
    Box box;
    boolean active;

    Shot() {
        age = 0;
        active = false;
        // Each shot owns its box, so no two shots share one.
        box = new Box();
    }
}
