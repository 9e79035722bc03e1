package unnamed;

/**
 * Holds three slots and three tracks, made in the constructor.
 */
public class Pool
extends MenuSlot
{
  public TileMap parent = null;
  public boolean       active2;
  ListItem[] tracks;
  int                capacity;
  Box[] slots;
  int           limit   ;
  public Pool()
  {
    slots = new Box[3];
    for (int i = 0; i < slots.length; i++)
    {
      slots[i] = new Box();
    }
    tracks = new ListItem[3];
    for (int i = 0; i < 3; i++)
    {
      tracks[i] = new ListItem();
    }
  }
  @Override
  void release()
  {
    for (int i = 0; i < 3; i++)
    {
      tracks[i] = null;
    }
    tracks = null;
    for (int i = 0; i < slots.length; i++)
    {
      slots[i] = null;
    }
    slots = null;
  }
}
