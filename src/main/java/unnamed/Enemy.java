package unnamed;

/**
 * An enemy, with four shots and a contact box.
 */
class Enemy extends Actor {
    Shot[] shots;
    Box contactBox;

    Enemy() {
        // Every enemy gets four shot slots, though the normal kinds fire from only the first one
        // or two.
        shots = new Shot[4];
        for (int i = 0; i < 4; i++) {
            shots[i] = new Shot();
        }
        contactBox = new Box();
    }

    /**
     * Only the shots are dropped; contactBox stays set.
     */
    @Override
    void release() {
        for (int i = 0; i < 4; i++) {
            shots[i] = null;
        }
        shots = null;
    }
}
