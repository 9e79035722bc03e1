/*
 * Renders into an off-screen RGB_565 image sized to the view and copies it to the surface in
 * present(). getGraphics() rebuilds the buffer whenever the view size changes and recycles the old
 * bitmap, so graphics should be fetched again each frame. present() needs getGraphics() to have
 * run first, since buffer starts null. It skips the frame when there is no surface holder or
 * canvas.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class DoubleBufferedView extends ViewWrapper {
   private Canvas canvas;
   private GameImage buffer;
   boolean buffered;
   private Rect dirty;

   protected DoubleBufferedView(boolean buffered) {
      this.buffered = buffered;
      this.dirty = new Rect();
      ActivityHolder.bind(this);
   }

   private void ensureBuffer(int width, int height) {
      if(this.buffer != null) {
         if(this.buffer.getWidth() == width && this.buffer.getHeight() == height) {
            return;
         }

         this.buffer.getBitmap().recycle();
      }

      this.buffer = GameImage.create(width, height, Bitmap.Config.RGB_565);
   }

   protected CanvasGraphics getGraphics() {
      if(this.buffer == null || this.buffer.getHeight() != this.getHeight() || this.buffer.getWidth() != this.getWidth()) {
         this.ensureBuffer(this.getWidth(), this.getHeight());
      }

      return this.buffer.getGraphics();
   }

   public void present() {
      SurfaceHolder holder = ActivityHolder.getSurfaceHolder();
      if(holder != null) {
         this.canvas = holder.lockCanvas();
         if(this.canvas != null) {
            this.canvas.drawBitmap(this.buffer.getBitmap(), 0.0F, 0.0F, null);
            holder.unlockCanvasAndPost(this.canvas);
         }

      }
   }
}
