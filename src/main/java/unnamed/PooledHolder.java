package unnamed;

/**
 * Holds four ListItem instances and a Box.
 */
class PooledHolder extends MenuSlot {
    ListItem[] pool;
    Box mover;

    PooledHolder() {
        pool = new ListItem[4];
        for (int i = 0; i < 4; i++) {
            pool[i] = new ListItem();
        }
        mover = new Box();
    }

    /**
     * Only the pool entries are dropped; mover stays set.
     */
    @Override
    void release() {
        for (int i = 0; i < 4; i++) {
            pool[i] = null;
        }
        pool = null;
    }
}
