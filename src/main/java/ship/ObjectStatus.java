/*
 * Message2 holding a hyperspace level's tick count and exit point; any other Sector3 leaves all
 * three ints at zero.
 */
package ship;

public class ObjectStatus extends Message2
{
  public int kind;
  public int x;
  public int y;


  public ObjectStatus()
  {
  }


  public ObjectStatus(Sector3 c)
  {
    if (c instanceof HyperspaceLevel)
    {
      HyperspaceLevel level = (HyperspaceLevel) c;
      this.kind = level.hyperspaceTicks;
      this.x = level.exitPoint.x;
      this.y = level.exitPoint.y;
    }    
  }
}
