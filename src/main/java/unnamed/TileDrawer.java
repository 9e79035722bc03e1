/*
 * Draws one region of a sprite image at a given point, passing the transform code through
 * unchanged.
 */
package unnamed;

public class TileDrawer {

	private int originX;
	private int originY;

	public TileDrawer(int x, int y) {
		originX = x;
		originY = y;
	}
	
	public void drawSprite( CanvasGraphics g, ImageHolder sprite, int atX, int atY, int srcX, int srcY, int sW, int sH, int modify, int index )
	{
		g.drawRegion( sprite.image, srcX, srcY, sW, sH, modify, atX, atY, 20 );	
	}
}
