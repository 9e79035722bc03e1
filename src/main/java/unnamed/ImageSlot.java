/*
 * Pairs a game image with the x and y where it is drawn.
 */
package unnamed;

class ImageSlot {
    GameImage image;
    int xPos;
    int yPos;
}
