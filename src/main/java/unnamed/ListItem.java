package unnamed;

/**
 * Holds an age, a box and an active flag; every new item gets its own box.
 */
class ListItem {
    int age;
    Box box;
    boolean active;

    ListItem() {
        age = 0;
        active = false;
        box = new Box();
    }
}
