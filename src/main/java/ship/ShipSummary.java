package ship;

import java.util.HashSet;
import java.util.Set;

public class ShipSummary extends Message2
{
  public String names;
  public int x;
  public int y;
  public int state = -1;
  public String target;


  public ShipSummary()
  {
  }


  public ShipSummary(PlayerShip p)
  {
    this.names = "";
    Set<String> set = new HashSet<String>();
        
    set.addAll(p.knownNames);
    for (String s : set)
    {
      this.names += s + ";";
    }

    if (p.task != null)
    {
      this.x = p.task.cell.gridX;
      this.y = p.task.cell.gridY;
      this.state = p.task.state.index;
    }

    if (p.target != null)
    {
      this.target = p.target.name;
    }
  }
}
