/*
 * Draws a sprite that copies another sprite's state, image and region when constructed, and
 * applies its own opacity by changing the canvas alpha for the draw. Copying it returns the same
 * instance.
 */
package unnamed;

class CloneSprite extends Sprite {
   private short opacity = 255;

   CloneSprite(Sprite source) {
      source.copyStateTo(this);
      source.copyImageTo(this);
      source.copyRegionTo(this);
   }

   @Override
   public void draw(CanvasGraphics graphics, int x, int y, int transform) {
      if(this.opacity != 0) {
         int drawX = x + this.getPosX(transform);
         int drawY = y + this.getPosY(transform);
         GameImage image = this.image;
         short regionX = this.regionX;
         short regionY = this.regionY;
         int alpha = graphics.getAlpha();
         // Alpha is changed only when it differs from the opacity, and the caller's alpha is
         // restored right after drawing.
         if(alpha != this.opacity) {
            graphics.setAlpha(this.opacity);
            graphics.drawRegion(image, regionX, regionY, this.width, this.height, transform, drawX, drawY, 20);
            graphics.setAlpha(alpha);
         } else {
            graphics.drawRegion(image, regionX, regionY, this.width, this.height, transform, drawX, drawY, 20);
         }
      }

   }

   @Override
   public Sprite copy() {
      return this;
   }

   @Override
   public boolean isCopy() {
      return true;
   }

   @Override
   public void setOpacity(int value) {
      // The int is cast to short, so 255 stays 255 but 65536 becomes 0, which stops drawing.
      this.opacity = (short)value;
   }
}
