/*
 * Mutable rectangle of x, y, width and height that starts at all zeros; set replaces all four at
 * once.
 */
package unnamed;

public class TileRect
{
  public TileRect()
  {
    x = 0;
    y = 0;
    width = 0;
    height = 0;
    reset();
  }

  public void reset()
  {
    set(0, 0, 0, 0);
  }

  public void set(int i, int j, int k, int l)
  {
    x = i;
    y = j;
    width = k;
    height = l;
  }

  public int x;
  public int y;
  public int width;
  public int height;
}
