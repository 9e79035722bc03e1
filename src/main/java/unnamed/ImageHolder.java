package unnamed;

public class ImageHolder {
	public GameImage bitmap;
	public short width;
	public short height;

	public ImageHolder() {
		this.destroy();
	}

	/**
	 * Returns false, with the size left at zero, when the image cannot be created.
	 */
	public boolean load(int imageId, Object data) {
		this.destroy();
		byte[] pngBytes = Resources.readChunk(imageId);
		GameCanvas.writeCrc(pngBytes);
		this.bitmap = Resources.getImage(imageId, pngBytes);
		boolean success;
		if(this.bitmap != null) {
			// Sizes are stored as shorts, so dimensions above 32767 would wrap.
			this.width = (short)this.bitmap.getWidth();
			this.height = (short)this.bitmap.getHeight();
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	public void destroy() {
		this.bitmap = null;
		this.width = 0;
		this.height = 0;
	}
}
