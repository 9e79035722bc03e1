/*
 * The player actor. The constructor creates three hit boxes and three shots up front, and
 * release() nulls both arrays, so neither may be used after release.
 */
package unnamed;

/**
 * The player: its animations, three hit boxes and three shots, made in the constructor.
 */
public class PlayerActor
extends Actor
{
  public TileMap anims = null;
  public boolean       attackBlocked;
  Shot[] shots;
  int                shotOffsetX;
  Box[] hitBoxes;
  int           shotOffsetY   ;
  public PlayerActor()
  {
    hitBoxes = new Box[3];
    for (int i = 0; i < hitBoxes.length; i++)
    {
      hitBoxes[i] = new Box();
    }
    shots = new Shot[3];
    for (int i = 0; i < 3; i++)
    {
      shots[i] = new Shot();
    }
  }
  /**
   * anims and attackBlocked are left as they are.
   */
  @Override
  void release()
  {
    for (int i = 0; i < 3; i++)
    {
      shots[i] = null;
    }
    shots = null;
    for (int i = 0; i < hitBoxes.length; i++)
    {
      hitBoxes[i] = null;
    }
    hitBoxes = null;
  }
}
