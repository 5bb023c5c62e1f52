/*
 * Message2 copying a Vector2's coordinates as doubles, without narrowing, together with a boolean
 * flag.
 */
package ship;

import tk.renvivex.spaceteamserver.Vector2;

public class PositionFlag extends Message2
{
  public double x;
  public double y;
  public boolean flag;


  public PositionFlag()
  {
  }


  public PositionFlag(Vector2 p, boolean b)
  {
    this.x = p.x;
    this.y = p.y;
    this.flag = b;
  }
}
