/*
 * Message2 describing a PlayerShip's pending targets, its wall target cell and side, and the name
 * of its repair target.
 */
package ship;

import java.util.HashSet;
import java.util.Set;

public class ShipSummary extends Message2
{
  public String names;
  public int x;
  public int y;
  /**
   * A value of -1 means there is no wall target, and in that case x and y stay 0.
   */
  public int state = -1;
  public String target;


  public ShipSummary()
  {
  }


  public ShipSummary(PlayerShip p)
  {
    this.names = "";
    // The set drops duplicate targets, and HashSet iteration order is unspecified, so names such
    // as "a;b;" may come out in any order.
    Set<String> set = new HashSet<String>();
        
    set.addAll(p.pendingTargets);
    for (String s : set)
    {
      this.names += s + ";";
    }

    if (p.wallTarget != null)
    {
      this.x = p.wallTarget.cell.gridX;
      this.y = p.wallTarget.cell.gridY;
      this.state = p.wallTarget.side.index;
    }

    if (p.repairTarget != null)
    {
      this.target = p.repairTarget.name;
    }
  }
}
