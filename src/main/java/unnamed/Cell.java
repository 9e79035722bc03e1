/*
 * Plain data record for one cell: a kind, a flip flag, an offset and a tile id.
 */
package unnamed;

public class Cell
{
  byte kind;
  boolean flipped;
  int offsetX;
  int offsetY;
  int tileId;
}
