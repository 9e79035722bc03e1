/*
 * Draws onto an Android Canvas through an integer, anchor-based API: shapes, text and image
 * regions with eight flip and rotation modes, plus color, font, clip and translation state.
 * drawImage passes the whole image to drawRegion. drawRegion shifts the destination by the anchor
 * and has beginTransform save the canvas matrix and concatenate a matrix from getTransformMatrix.
 * It then draws and puts the saved matrix back. The scratch rectangles and matrices are static, so
 * every instance shares them, and draws from two threads at once would overwrite each other's
 * values. setCanvas swaps the target and resets color, font, translation, save levels and matrix.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;

@SuppressWarnings("deprecation")
public class CanvasGraphics
{
  private static final Region tempRegion            = new Region();
  private static final RectF  tempRectF             = new RectF();
  private static final Rect   tempRect              = new Rect();
  private static final Rect   dstRect               = new Rect();
  private static final Path   tempPath              = new Path();
  private static final Matrix savedMatrix           = new Matrix();
  /**
   * Holds one flip or rotation about the origin for each transform code 0 to 7; applyTransform
   * adds the shift that moves the result back over the destination.
   */
  private static final Matrix[]               flipMatrices = createFlipMatrices();
  public static final PathEffect dashPathEffect     = new DashPathEffect(new float[]{2, 2}, 0);
  public static final PathEffect noPathEffect       = null;
  private static       char[]                 charBuffer = new char[256];
  /**
   * Reused result of getTransformMatrix, so the matrix it returns is overwritten by the next call.
   */
  private static final Matrix transformMatrix = new Matrix();
  /**
   * A source-copy mode, shared to avoid an allocation on each call.
   */
  private static final PorterDuffXfermode srcXfermode        = new PorterDuffXfermode(
      PorterDuff.Mode.SRC);
  private Canvas                              canvas;
  private int                                 state          = 0;
  private GameFont                                  font;
  private Paint                               paint;
  /**
   * When set, beginTransform rotates and scales about the pivot before the flip matrix is applied.
   */
  private boolean                             transformed;
  private boolean                             hasPivot;
  private boolean                             hasScale;
  private float                               rotation;
  private float                               pivotX;
  private float                               pivotY;
  private float                               scaleX;
  private float                               scaleY;
  /**
   * Running total of translate calls, which setClip adds back because it sets the clip under an
   * identity matrix.
   */
  public  int                                 translateX;
  public  int                                 translateY;
  protected int                               mode          = 0;


  /**
   * Antialiasing, dithering and bitmap filtering are off, so scaled bitmaps take the nearest pixel
   * and shape edges are not blended.
   */
  public CanvasGraphics(Canvas canvas)
  {
    (paint = new Paint()).setAntiAlias(false);
    paint.setDither(false);
    paint.setFilterBitmap(false);

    setCanvas(canvas);
    ActivityHolder.bind(this);
  }

  /**
   * Maps the horizontal anchor bits to a paint alignment: 0 or bit 4 gives left, else bit 8 gives
   * right, else bit 1 gives center; any other value leaves the paint's current alignment.
   */
  private static void setAlignment(Paint p, int alignMode) {
    if (alignMode == 0 || (alignMode & 4) != 0) {
      p.setTextAlign(Paint.Align.LEFT);
    } else if ((alignMode & 8) != 0) {
      p.setTextAlign(Paint.Align.RIGHT);
    } else if ((alignMode & 1) != 0) {
      p.setTextAlign(Paint.Align.CENTER);
    }

  }

  /**
   * Case 4 mirrors horizontally and then rotates 270 degrees, and case 7 mirrors and then rotates
   * 90, so codes 4 to 7 all swap width and height.
   */
  private static Matrix[] createFlipMatrices() {
    Matrix[] m = new Matrix[8];

    for(int i = 0; i < 8; ++i) {
      Matrix not = new Matrix();
      m[i] = not;
      switch(i) {
      case 0:
        break;
      case 1:
        not.setScale(1.0F, -1.0F);
        break;
      case 2:
        not.setScale(-1.0F, 1.0F);
        break;
      case 3:
        not.setRotate(180.0F);
        break;
      case 4:
        not.setScale(-1.0F, 1.0F);
        not.postRotate(270.0F);
        break;
      case 5:
        not.setRotate(90.0F);
        break;
      case 6:
        not.setRotate(270.0F);
        break;
      case 7:
        not.setScale(-1.0F, 1.0F);
        not.postRotate(90.0F);
      }
    }

    return m;
  }

  /**
   * Returns whether the matrix was touched, so the caller knows to restore savedMatrix; with
   * transform 0 and no rotation state nothing is saved. Rotation and scale go on before the flip
   * matrix, so the flip happens in the rotated space.
   */
  private boolean beginTransform(int transform, int x, int y, int w, int h) {
    boolean isIdentity = transform == 0;
    boolean needsTransform = this.transformed || !isIdentity;
    if(needsTransform) {
      canvas.getMatrix(savedMatrix);
      if(this.transformed) {
        if(this.hasPivot) {
          canvas.translate(this.pivotX, this.pivotY);
        }

        if(this.rotation != 0.0F) {
          canvas.rotate(this.rotation);
        }

        if(this.hasScale) {
          canvas.scale(this.scaleX, this.scaleY);
        }

        if(this.hasPivot) {
          canvas.translate(-this.pivotX, -this.pivotY);
        }
      }

      if(!isIdentity) {
        Matrix m = getTransformMatrix(transform, x, y, w, h);
        canvas.concat(m);
      }
    }

    return needsTransform;
  }

  /**
   * The code is masked to 0..7 to pick a matrix, but applyTransform throws for any value outside
   * that range.
   */
  public static Matrix getTransformMatrix(int transform, int x, int y, int w, int h) {
    transformMatrix.set(flipMatrices[transform & 7]);
    applyTransform(transform, transformMatrix, x, y, w, h);
    return transformMatrix;
  }

  /**
   * Bit 8 shifts left by the full width and bit 1 by half; the shift rounds down, so w 21 gives
   * -11.
   */
  static int getHAlignOffset(int anchor, int w) {
    int x = 0;
    if(anchor != 0) {
      if((anchor & 8) != 0) {
        x = -w;
      } else if((anchor & 1) != 0) {
        x = -w >> 1;
      }
    }

    return x;
  }

  /**
   * Bit 32 shifts up by the full height and bit 2 or 64 by half; with neither, y stays the top
   * edge.
   */
  static int getVAlignOffset(int anchor, int h) {
    int y = 0;
    if(anchor != 0) {
      if((anchor & 32) != 0) {
        y = -h;
      } else if((anchor & 2) != 0 || (anchor & 64) != 0) {
        y = -h >> 1;
      }
    }

    return y;
  }

  /**
   * Adds the shift that keeps the top-left corner of the flipped or rotated rectangle at (x, y).
   * For example, code 2 with x 10 and w 20 mirrors 10..30 to -30..-10, and adding 2x+w = 40 gives
   * 10..30 again. Codes 4 to 7 put a w by h source into an area h wide and w high.
   */
  protected static void applyTransform(int transform, Matrix m, int x, int y, int w, int h) {
    float translateX = (float)0;
    float translateY;
    switch(transform) {
    case 0:
      translateY = (float)0;
      break;
    case 1:
      translateY = (float)((y << 1) + h);
      break;
    case 2:
      translateX = (float)((x << 1) + w);
      translateY = (float)0;
      break;
    case 3:
      translateX = (float)((x << 1) + w);
      translateY = (float)((y << 1) + h);
      break;
    case 4:
      translateX = (float)(x - y);
      translateY = (float)(y - x);
      break;
    case 5:
      translateX = (float)(h + y + x);
      translateY = (float)(y - x);
      break;
    case 6:
      translateX = (float)(x - y);
      translateY = (float)(w + x + y);
      break;
    case 7:
      translateX = (float)(h + x + y);
      translateY = (float)(w + x + y);
      break;
    default:
      throw new IllegalArgumentException("Invalid transformation: " + transform);
    }

    m.postTranslate(translateX, translateY);
  }

  public void setCanvas(Canvas canvas) {
    this.canvas = canvas;
    this.reset();
  }

  private void reset() {
    // Drops every saved level, including the clip level made by setClip.
    canvas.restoreToCount(1);
    this.font = GameFont.getDefaultFont();
    // 0xFF000000 as ARGB: opaque black.
    this.paint.setColor(-16777216);
    this.paint.setPathEffect(noPathEffect);
    this.translateX = this.translateY = 0;
    // savedMatrix serves as an identity here; the next transformed draw overwrites it.
    savedMatrix.reset();
    this.canvas.setMatrix(savedMatrix);
  }

    /**
     * Draws with the font's own paint, not this.paint, so color reaches text only because setColor
     * and setFont copy it there. The alignment comes from the anchor and is put back after
     * drawing.
     */
    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        Paint p = this.font.getPaint();
        p.setStyle(Paint.Style.FILL);
        Paint.Align align = p.getTextAlign();
        setAlignment(p, anchor);
        // The text is drawn on its baseline, so a baseline anchor needs no shift.
        if ((anchor & 64) == 0) {
            // The anchor offset makes y the top of the text box, and the baseline moves it to
            // where drawText expects it; for height 12, baseline 10 and bit 2 set, y becomes y - 6
            // + 10.
            y += getVAlignOffset(anchor, this.font.getHeight());
            y += this.font.getBaseline();
        }

        canvas.drawText(data, offset, length, (float)x, (float)y, p);
        p.setTextAlign(align);
    }

    public void drawImage(GameImage img, int x, int y, int anchor) {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
    }

    /**
     * Each call sets the style because every shape method shares the same paint.
     */
    public void drawRect(int x, int y, int w, int h) {
        if(canvas != null) {
            paint.setStyle(Paint.Style.STROKE);
            tempRect.set(x, y, x + w, y + h);
            canvas.drawRect(tempRect, paint);
        }
    }

    /**
     * At full alpha, the source rectangle is copied into the destination with the shared paint.
     * Otherwise the whole image is drawn through its drawable with the alpha, placed so that
     * (x_src, y_src) lands on the destination corner and clipped to the destination. The save
     * comes before beginTransform and the matrix is restored before restore, so both the clip and
     * the matrix are undone.
     */
    public void drawRegion(GameImage img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        boolean needsAlphaBuffer = getAlpha() != 255;
        if(needsAlphaBuffer) {
            canvas.save();
        }

        x_dest += getHAlignOffset(anchor, width);
        y_dest += getVAlignOffset(anchor, height);
        boolean needsTransform = beginTransform(transform, x_dest, y_dest, width, height);
        BitmapDrawable drawable;
        Bitmap bitmap;
        int dx;
        int dy;
        if(!needsAlphaBuffer) {
            dstRect.set(x_dest, y_dest, x_dest + width, y_dest + height);
            tempRect.set(x_src, y_src, x_src + width, y_src + height);
            bitmap = img.getBitmap();
            canvas.drawBitmap(bitmap, tempRect, dstRect, paint);
        } else {
            // clipRect uses the current matrix, so the clip turns with the image.
            canvas.clipRect(x_dest, y_dest, x_dest + width, y_dest + height);
            dx = x_dest - x_src;
            dy = y_dest - y_src;
            drawable = img.getDrawable();
            drawable.setAlpha(getAlpha());
            // For a region at (16, 0) drawn at (100, 50), the bounds start at (84, 50), which puts
            // source x 16 at 100.
            drawable.setBounds(dx, dy, img.getWidth() + dx, img.getHeight() + dy);
            drawable.draw(canvas);
        }

        if(needsTransform) {
            canvas.setMatrix(savedMatrix);
        }

        if(needsAlphaBuffer) {
            canvas.restore();
        }

    }

    public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        if(canvas != null) {
            paint.setStyle(Paint.Style.STROKE);
            tempRectF.set((float)x, (float)y, (float)(x + w), (float)(y + h));
            canvas.drawRoundRect(tempRectF, (float)arcWidth, (float)arcHeight, paint);
        }
    }

    public void fillRect(int x, int y, int width, int height) {
        if(canvas != null) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect((float)x, (float)y, (float)(x + width), (float)(y + height), paint);
        }
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if(canvas != null) {
            paint.setStyle(Paint.Style.FILL);
            tempRectF.set((float)x, (float)y, (float)(x + width), (float)(y + height));
            canvas.drawRoundRect(tempRectF, (float)arcWidth, (float)arcHeight, paint);
        }
    }

    /**
     * setColor sets this back to 255, so setAlpha only takes effect when it is called after
     * setColor.
     */
    public int getAlpha() {
        return this.paint.getAlpha();
    }

    /**
     * Reads the clip bounds in the canvas's current coordinates into the shared tempRect; it
     * returns 0 when there is no canvas.
     */
    public int getClipHeight() {
        if(this.canvas == null) {
            return 0;
        } else {
            this.canvas.getClipBounds(tempRect);
            return tempRect.height();
        }
    }

    public int getClipY() {
        if(this.canvas == null) {
            return 0;
        } else {
            this.canvas.getClipBounds(tempRect);
            return tempRect.top;
        }
    }

    public int getColor() {
        // Masks off the alpha byte, leaving RGB.
        return this.canvas == null ? 0 : this.paint.getColor() & 16777215;
    }

    public GameFont getFont() {
        return this.font;
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }


    /**
     * For example, after translate(5, 5), setClip(0, 0, 10, 10) clips device pixels 5..15 on both
     * axes; any matrix beyond the translation is dropped.
     */
    public void setClip(int x, int y, int w, int h) {
        if(canvas != null) {
            x += translateX;
            y += translateY;
            // The clip replaces the last one: it is set in device coordinates on a fresh save
            // level, and the translation is applied again on top of it.
            canvas.restoreToCount(1);
            canvas.save();
            canvas.setMatrix(null);
            canvas.clipRect(x, y, x + w, y + h);
            canvas.translate(translateX, translateY);
        }
    }

    /**
     * Forces the alpha byte to 255 on both paints, which also undoes setAlpha; without a canvas
     * nothing changes.
     */
    public void setColor(int RGB) {
        if(canvas != null) {
            paint.setColor(RGB | -16777216);
            font.getPaint().setColor(RGB | -16777216);
        }
    }

    /**
     * The components are added, not masked, so each must be 0..255; a green of 256 would carry
     * into red.
     */
    public void setColor(int red, int green, int blue) {
        if(canvas != null) {
            setColor((red << 16) + (green << 8) + blue);
        }
    }


    /**
     * Null selects the default font, and the current color is copied in because text draws with
     * the font's paint.
     */
    public void setFont(GameFont f) {
        if(canvas != null) {
            if(f == null) {
                font = GameFont.getDefaultFont();
            }
            else {
                font = f;
            }
            font.getPaint().setColor(paint.getColor());
        }
    }

    /**
     * Moves the canvas and keeps the running total that setClip adds back.
     */
    public void translate(int x, int y) {
        if(canvas != null) {
            this.translateX += x;
            this.translateY += y;
            canvas.translate(x, y);
        }
    }
}
