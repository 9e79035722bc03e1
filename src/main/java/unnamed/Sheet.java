/*
 * Plain data holder for a cell array with a count, grid size and padding.
 */
package unnamed;

public class Sheet extends Object
{
  Cell[] cells     ;
  int           count     ;
  public int columns   ;
  public int rows      ;
  public int padX;
  public int padY;
}
