/*
 * Keeps a mutable rectangle in public fields, all zero after the no-argument constructor or
 * reset(). drawBorder and fillBox set the colour and then draw the Box passed in, not this one.
 */
package unnamed;

public class Box {
	public int x;
	public int y;
	public int width;
	public int height;

	public Box() {
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.height = 0;
	}

	public Box(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public void drawBorder(CanvasGraphics graphics, Box box, int color) {
		graphics.setColor(color);
		graphics.drawRect(box.x, box.y, box.width, box.height);
	}

	public void fillBox(CanvasGraphics graphics, Box box, int color) {
		graphics.setColor(color);
		graphics.fillRect(box.x, box.y, box.width, box.height);
	}

	public void setBounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public void reset() {
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.height = 0;
	}
}
