/*
 * Lays out text, given directly or as a text bank id, into lines as wide as bounds and shows
 * visibleLines of them with up and down arrows. scrollOffset is zero or negative: draw moves the
 * layout up by it, and scroll changes it one step at a time while the arrow flags tell whether
 * text lies above or below. setText and setTextById reset the scroll and decide whether scrolling
 * is needed. draw also stores where the arrow touch buttons sit.
 */
package unnamed;

public class ScrollingText {
   public int lineCount;
   private TextLayout layout;
   public boolean showUpArrow;
   public boolean showDownArrow;
   private int visibleLines = 10;
   int lineHeight = 0;
   int scrollOffset = 0;
   private boolean scrollable = false;
   private GameView gameView;
   public Box bounds;
   public int margin;
   public boolean customLineHeight;

   public ScrollingText(GameView gameView) {
      this.gameView = gameView;
      this.bounds = new Box();
      this.margin = Layout.margin;
      // E.g. a 240-pixel screen with margin 8 gives width 224; x, y and height stay zero.
      this.bounds.width = GameContext.screenWidth - this.margin * 2;
      this.resetScroll();
      this.customLineHeight = false;
   }

   public void setLineHeight(int height) {
      this.lineHeight = height;
      // Call after setText or setTextById, which overwrite lineHeight and may clear
      // customLineHeight.
      this.customLineHeight = true;
   }

   // draws the left (up) or right (down) half of the arrow image
   public void drawArrow(CanvasGraphics g, int x, int y, boolean up) {
      // The image holds both arrows side by side and the clip shows half of it. For down, the
      // image moves left by half its width so its right half falls in the clip.
      g.setClip(x, y, GameContext.arrowsImage.getWidth() >> 1, GameContext.arrowsImage.getHeight());
      if(up) {
         g.drawImage(GameContext.arrowsImage, x - 1, y, 20);
      } else {
         g.drawImage(GameContext.arrowsImage, x - (GameContext.arrowsImage.getWidth() >> 1) - 1, y, 20);
      }

   }

   public void draw(CanvasGraphics g, int y, boolean drawArrows) {
      // Arrow positions use tileSize rows, while the clip below uses the font height, each times
      // visibleLines.
      int areaHeight = GameContext.tileSize * this.visibleLines;
      int left = GameContext.screenWidth - this.bounds.width >> 1;
      this.gameView.textRenderer.setGlyphs(GameView.hudSprites);
      g.setClip(left, y, this.bounds.width, this.gameView.textRenderer.getHeight() * this.visibleLines);
      this.layout.draw(g, (GameContext.screenWidth >> 1) - (this.bounds.width >> 1), this.scrollOffset + y, 1);
      if(drawArrows) {
         if(this.showUpArrow) {
            // The up arrow sits two image heights above y and the down arrow one height below the
            // area, both centred as items half the image wide.
            this.drawArrow(g, GameContext.screenWidth - (GameContext.arrowsImage.getWidth() >> 1) >> 1, y - (GameContext.arrowsImage.getHeight() << 1), true);
         }

         if(this.showDownArrow) {
            this.drawArrow(g, GameContext.screenWidth - (GameContext.arrowsImage.getWidth() >> 1) >> 1, y + areaHeight + GameContext.arrowsImage.getHeight(), false);
         }
      }

      // Button positions are stored even when arrows are hidden or not drawn: 25 pixels left of
      // the arrows, with the up one 30 pixels higher.
      GameView.buttonX[GameView.BTN_OPT_1] = (GameContext.screenWidth - (GameContext.arrowsImage.getWidth() >> 1) >> 1) - 25;
      GameView.buttonY[GameView.BTN_OPT_1] = y - (GameContext.arrowsImage.getHeight() << 1) - 30;
      GameView.buttonX[GameView.BTN_OPT_2] = (GameContext.screenWidth - (GameContext.arrowsImage.getWidth() >> 1) >> 1) - 25;
      GameView.buttonY[GameView.BTN_OPT_2] = areaHeight + y + GameContext.arrowsImage.getHeight();
   }

   public void setText(String text, int lines) {
      this.visibleLines = lines;
      if(this.layout == null) {
         this.layout = new TextLayout(this.gameView);
      } else {
         this.resetScroll();
         this.layout.reset();
      }

      this.gameView.textRenderer.setGlyphs(GameView.hudSprites);
      this.lineHeight = this.gameView.textRenderer.getHeight();
      StringBuffer buffer = new StringBuffer(text);
      StringUtil.replaceAll(buffer, "<br>", "\n");
      this.layout.layout(this.gameView.textRenderer, buffer.toString(), this.bounds.width);
      this.lineCount = this.layout.getLineCount();
      // For a positive font height this is lineCount > visibleLines; e.g. 12 lines with 10 visible
      // start scrollable with only the down arrow shown.
      if(this.gameView.textRenderer.getHeight() * this.layout.getLineCount() > this.gameView.textRenderer.getHeight() * this.visibleLines) {
         this.scrollable = true;
         this.showUpArrow = false;
         this.showDownArrow = true;
      } else {
         this.scrollable = false;
         this.showUpArrow = false;
         this.showDownArrow = false;
      }

   }

   public void resetScroll() {
      this.scrollOffset = 0;
      this.scrollable = false;
      this.customLineHeight = false;
   }

   public void scroll(boolean up) {
      if(this.scrollable) {
         int limitLineHeight;
         if(up) {
            if(this.showUpArrow) {
               // Adding a line height moves the text down; at 0 the top is reached, so the offset
               // clamps and the up arrow hides.
               this.scrollOffset += this.lineHeight;
               if(this.scrollOffset >= 0) {
                  this.scrollOffset = 0;
                  this.showDownArrow = true;
                  this.showUpArrow = false;
               } else {
                  this.showUpArrow = true;
                  this.showDownArrow = true;
               }
            }
         } else {
            // With a custom step, the limit still uses the font height.
            limitLineHeight = this.customLineHeight?this.gameView.textRenderer.getHeight():this.lineHeight;
            if(this.showDownArrow) {
               this.scrollOffset -= this.lineHeight;
               // E.g. 12 lines, 10 visible and height 16 give a limit of -32, so after two steps
               // down the down arrow hides. The offset itself is not clamped.
               if(this.scrollOffset <= -(limitLineHeight * (this.layout.getLineCount() - this.visibleLines))) {
                  this.showDownArrow = false;
                  this.showUpArrow = true;
               } else {
                  this.showUpArrow = true;
                  this.showDownArrow = true;
               }
            }
         }
      }

   }

   public void setTextById(int textId, int lines) {
      this.visibleLines = lines;
      if(this.layout == null) {
         this.layout = new TextLayout(this.gameView);
      } else {
         this.resetScroll();
         this.layout.reset();
      }

      this.gameView.textRenderer.setGlyphs(GameView.hudSprites);
      this.lineHeight = this.gameView.textRenderer.getHeight();
      StringBuffer buffer = new StringBuffer(GameView.textBank.get(textId));
      StringUtil.replaceAll(buffer, "<br>", "\n");
      this.layout.layout(this.gameView.textRenderer, buffer.toString(), this.bounds.width);
      this.lineCount = this.layout.getLineCount();
      if(this.gameView.textRenderer.getHeight() * this.layout.getLineCount() > this.gameView.textRenderer.getHeight() * this.visibleLines) {
         this.scrollable = true;
         this.showUpArrow = false;
         this.showDownArrow = true;
      } else {
         this.scrollable = false;
         this.showUpArrow = false;
         this.showDownArrow = false;
      }

   }
}
