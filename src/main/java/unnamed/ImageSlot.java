package unnamed;

/**
 * ImageSlot holds a sprite image and the position where it is drawn.
 */
class ImageSlot {
    GameImage sprite;
    int xPos;
    int yPos;
}
