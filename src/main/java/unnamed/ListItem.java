package unnamed;

/**
 * Holds a position, a cursor box and a flag; every new item gets its own box.
 */
class ListItem {
    int position;
    Box cursor;
    boolean flag;

    ListItem() {
        position = 0;
        flag = false;
        cursor = new Box();
    }
}
