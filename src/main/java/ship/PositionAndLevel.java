/*
 * Message2 holding a Cell's grid coordinates, with the index of a Direction2 stored as maxLevel.
 */
package ship;

public class PositionAndLevel extends Message2
{
  public int x;
  public int y;
  public int maxLevel;


  public PositionAndLevel()
  {
  }


  public PositionAndLevel(Cell a, Direction2 p)
  {
    this.x = a.gridX;
    this.y = a.gridY;
    this.maxLevel = p.index;
  }
}
