/*
 * Grid node for path search that holds its coordinates, costs, open flag and the parent used to
 * trace a path back.
 */
package ship;

public class PathNode2 {
  int x;
  int y;
  float gCost;
  float hCost;
  float fCost;
  boolean open;
  PathNode2 parent;

  public PathNode2(int x, int y){
     this.x = x;
     this.y = y;
     open = true;
    }

  public void setCosts(float g, float h, PathNode2 p) {
   parent = p;
   gCost = g;
   hCost = h;
   // fCost is always the sum of the g and h values just set.
   fCost = gCost + hCost;
  }

  public boolean setOpen(boolean b) {
   open = b;
   return open;
  }

}
