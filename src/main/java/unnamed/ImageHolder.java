/*
 * Loads one image by id and keeps it with its width and height as shorts. destroy(), which load
 * calls first, leaves image null and both sizes zero, and a failed load leaves them that way too.
 */
package unnamed;

public class ImageHolder {
	public GameImage image;
	public short width;
	public short height;

	public ImageHolder() {
		this.destroy();
	}

	public boolean load(int imageId, Object data) {
		this.destroy();
		byte[] pngBytes = Resources.readPalette(imageId);
		GameCanvas.writeCrc(pngBytes);
		this.image = Resources.getImage(imageId, pngBytes);
		boolean success;
		if(this.image != null) {
			this.width = (short)this.image.getWidth();
			this.height = (short)this.image.getHeight();
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	public void destroy() {
		this.image = null;
		this.width = 0;
		this.height = 0;
	}
}
