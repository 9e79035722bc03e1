/*
 * Describes one rectangle of a shared image, with its placement offset, size, flags and frame, and
 * draws it with optional horizontal or vertical mirroring. loadFromShorts fills a sprite from a
 * ten-short record, and assignImage gives a whole array one image. copy flushes Resources before
 * it builds a CloneSprite from this sprite.
 */
package unnamed;

import java.io.DataInputStream;

public class Sprite extends Base {

    private static int seedConstant = 0xd8e4;
    public short posX;
    public short posY;
    public short width;
    public short height;
    public short offsetX;
    public short offsetY;
    public short flags;
    public short frame;
    public byte mirrored;
    short regionX;
    short regionY;
    GameImage image;

    Sprite() {
    }

    public static void replaceWithCopies(Sprite[] spriteList) {

        // An empty array, or one whose first entry is already a copy, is left as is; only the
        // first entry is checked.
        if (spriteList.length <= 0
                || spriteList[0].isCopy()) {
            return;
        }
        for (int i = 0; i < spriteList.length; i++) {
            spriteList[i] = spriteList[i].copy();
        }
    }

    /**
     * The image is looked up once by id and data, so every sprite in the array shares the same
     * GameImage.
     */
    static void assignImage(Sprite[] someSprites, int imageId, byte[] data, DataInputStream stream) {

        GameImage someImage = Resources.getImage(imageId, data);
        for (int i = 0; i < someSprites.length; ++i) {
            someSprites[i].image = someImage;
        }
    }

    public void draw(CanvasGraphics canvas, int posX, int posY, int options) {

        // Option value 2 mirrors horizontally, turning the offset into -(posX + width): posX 3
        // with width 10 lands at -13 from the anchor. Value 1 does the same vertically with posY
        // and height.
        posX += (options & 2) == 0
                ? this.posX
                : -(this.posX + width);
        posY += (options & 1) == 0
                ? this.posY
                : -(this.posY + height);

        short drawW = width;
        short drawH = height;
        short drawX = regionX;
        short drawY = regionY;

        // A zero or negative size draws nothing.
        if (drawW <= 0 || drawH <= 0) {
            return;
        }

        canvas.drawRegion(image, drawX, drawY, drawW, drawH,

                options, posX, posY, 20);
    }

    /**
     * Copies only placement, size, flags, frame and mirror; copyRegionTo and copyImageTo copy the
     * region and the image.
     */
    void copyStateTo(Sprite target) {

        target.posX = posX;
        target.posY = posY;
        target.width = width;
        target.height = height;
        target.offsetX = offsetX;
        target.offsetY = offsetY;
        target.flags = flags;
        target.frame = frame;
        target.mirrored = mirrored;
    }

    /**
     * Needs at least ten entries, in the order posX, posY, regionX, regionY, width, height,
     * offsetX, offsetY, flags with mirror bit, frame.
     */
    void loadFromShorts(short[] data) {

        posX = data[0];
        posY = data[1];
        regionX = data[2];
        regionY = data[3];
        width = data[4];
        height = data[5];
        offsetX = data[6];
        offsetY = data[7];
        // data[8] holds the flags in its low 15 bits and the mirror bit in its top bit
        flags = (short) (data[8] & 0x7FFF);
        frame = data[9];
        // The unsigned shift of the 16 bits leaves only the top bit, so mirrored is always 0 or 1.
        mirrored = (byte) ((data[8] & 0xFFFF) >>> 15);
    }

    public Sprite copy() {
        Resources.flush();
        return new CloneSprite(this);
    }

    public boolean isCopy() {
        return false;
    }

    public int getPosX(int flags) {
        return (flags & 2) == 0
                ? posX
                : -(posX + width);
    }

    public int getPosY(int flags) {
        return (flags & 1) == 0
                ? posY
                : -(posY + height);
    }

    /**
     * The flags argument does not change the size, since mirroring keeps the dimensions.
     */
    public int getWidth(int flags) {
        return width;
    }

    public int getHeight(int flags) {
        return height;
    }

    public Sprite copyWithOpacity(int opacity) {
        Sprite clone = copy();
        clone.setOpacity(opacity);
        return clone;
    }

    /**
     * Has no effect in this class.
     */
    public void setOpacity(int opacity) {
    }

    void copyRegionTo(Sprite target) {

        target.regionX = regionX;
        target.regionY = regionY;
    }

    void copyImageTo(Sprite target) {
        target.image = image;
    }
}
