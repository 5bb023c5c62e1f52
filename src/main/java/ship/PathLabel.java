/*
 * Message2 bundling a title, an optional anchor, a position and a list of grid points flattened
 * into one string.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;

import tk.renvivex.spaceteamserver.Vector2;

public class PathLabel extends Message2
{
  public String title;
  public float anchorX;
  public float anchorY;
  public float posX;
  public float posY;
  public String points;

  
  public PathLabel()
  {
  }

  
  public PathLabel(String s, Vector2 a, ArrayList<Point> array, Vector2 p)
  {
    this.title = s;
    
    // A null anchor leaves anchorX and anchorY at 0.
    if (p != null)
    {
      this.anchorX = (float) p.x;
      this.anchorY = (float) p.y;
    }
    
    this.posX = (float) a.x;
    this.posY = (float) a.y;
    
    this.points = "";
    
    // Each point is written as "x:y;", so the points (3,4) and (5,6) give "3:4;5:6;", and an empty
    // list leaves an empty string.
    for (Point point : array)
    {
      this.points += point.x + ":" + point.y + ";";
    }
  }
}
