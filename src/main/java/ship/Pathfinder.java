/*
 * Searches a grid for a route using jump point search. findPath pulls nodes from a GridGraph built
 * over the sector, and expandNode turns each node's pruned neighbours into jump points with
 * updated costs. The graph traces the route back through parents once the finish is taken.
 * neighbors prunes directions using the move from the parent, and jumpPoint scans along them
 * recursively. The result is null when the queue empties before the finish is reached.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class Pathfinder {
public Pathfinder(){}

public ArrayList<Point> findPath(Sector3 sector, Crewman2 ship, Point start, Point finish){
   float gCost = 0;
   GridGraph graph = new GridGraph(sector);
   PathNode2 endNode;
   // The start node gets zero costs and no parent, so neighbors falls back to every graph
   // neighbour for it.
   graph.nodeAt(start.x,start.y).setCosts(0,0,null);
   graph.push( graph.nodeAt(start.x,start.y) );
   ArrayList<Point> points = null;
   List<PathNode2> children;
   do {
      endNode = graph.pop();
      // The search ends when the finish is taken from the queue, not when it is first pushed.
      if (endNode.x==finish.x&&endNode.y==finish.y) {
         points = graph.pathTo(endNode);
         return points;
      }
      children = expandNode(endNode,graph,gCost,finish);
      for (int i=0;i<children.size();i++) {
         if (children.get(i)!=null) {
            graph.push(children.get(i));
         }
      }
   }
   while (graph.size()!=0);
   return points;
}

public List<PathNode2> expandNode(PathNode2 node, GridGraph graph, float gCost, Point finish) {
   List<PathNode2> children = new ArrayList<PathNode2>();
   List<int[]> neighbors = neighbors(node, graph);
   for (int[] neighbor : neighbors) {
      int [] temp = jumpPoint(neighbor[0], neighbor[1], node.x, node.y, graph, finish);
      if (temp[0]!=-1) {
         int x = temp[0];
         int y = temp[1];
         float ngCost = graph.distance(x, y, node.x, node.y) + node.gCost;
         // A node is updated if it has never been costed (fCost 0 or less) or is now reached more
         // cheaply; g adds the distance to this jump point, and h is the distance to the finish.
         if (graph.nodeAt(x, y).fCost<=0 || graph.nodeAt(x,y).gCost>ngCost) {
            graph.nodeAt(x,y).setCosts(graph.distance(x, y, node.x, node.y) + node.gCost, graph.distance(x, y, finish.x, finish.y), node);
            children.add(graph.nodeAt(x,y));
         }
      }
   }
   return children;
}
public int[] jumpPoint(int x, int y, int px, int py, GridGraph graph, Point finish){
   int jump[] = {-1,-1};
   int dir[] = {-1,-1};
   int dx = (x-px);
   int dy = (y-py);
   // Each axis of the direction is reduced to -1, 0 or 1, so a move from (2,3) to (5,3) gives dx 1
   // and dy 0.
   dx/= Math.max(Math.abs(dx),1);
   dy/= Math.max(Math.abs(dy),1);
   if (!graph.isWalkable(x,y)) {
      return coords(-1,-1);
   }
   // The finish is always a jump point.
   if (x==finish.x&&y==finish.y) {
      return coords(x,y);
   }
   // A walkable cell behind a blocked side is a forced neighbour, which makes this cell a jump
   // point, so it is returned.
   if (dx!=0 && dy!=0){ //diagonal
      if (((graph.isWalkable(x-dx,y+dy))&&(!graph.isWalkable(x-dx,y)))||((graph.isWalkable(x+dx,y-dy))&&(!graph.isWalkable(x,y-dy)))){
         return coords(x,y);
      }
   } else {
      if (dx!=0) { //horizontal
         if (((graph.isWalkable(x+dx,y+1))&&(!graph.isWalkable(x,y+1)))||((graph.isWalkable(x+dx,y-1))&&(!graph.isWalkable(x,y-1)))){
            return coords(x,y);
         }
      } else { //vertical
         if (((graph.isWalkable(x+1,y+dy))&&(!graph.isWalkable(x+1,y)))||((graph.isWalkable(x-1,y+dy))&&(!graph.isWalkable(x-1,y)))) {
            return coords(x,y);
         }
      }
   }
   // On a diagonal, a jump point found on either straight run makes this cell a jump point too.
   if (dx!=0 && dy!=0) {
      jump = jumpPoint(x+dx, y, x,y, graph,finish);
      dir = jumpPoint(x, y+dy, x,y, graph,finish);
      if (jump[0]!=-1 || dir[0]!=-1) {
         return coords(x,y);
      }
   }
   // For straight moves one of these checks is the current walkable cell, so the scan always
   // continues; diagonals continue only while an adjacent orthogonal cell is open. Recursion depth
   // grows with the length of the run.
   if ((graph.isWalkable(x+dx, y)) || (graph.isWalkable(x, y+dy))) {
      return jumpPoint(x+dx, y+dy, x,y, graph,finish);
   }
   return coords(-1, -1);
}

public int[] coords(int x, int y) {
   int[] out = {x,y};
   return out;
}

public List<int[]> neighbors(PathNode2 current, GridGraph graph) {
   PathNode2 parent = current.parent;
   int x = current.x;
   int y = current.y;
   List<int[]> neighbors = new ArrayList<int[]>();
   int px;
   int py;
   int dx;
   int dy;
   if (parent!=null) {
      px = parent.x;
      py = parent.y;
      // Step direction from the parent, reduced to -1, 0 or 1 as in jumpPoint.
      dx = (x-px)/Math.max(Math.abs(x-px),1);
      dy = (y-py)/Math.max(Math.abs(y-py),1);
      if (!(dx==0)&&!(dy==0)) {
         if (graph.isWalkable(x,y+dy)) {
            neighbors.add(coords(x,y+dy));
         }
         if (graph.isWalkable(x+dx,y)) {
            neighbors.add(coords(x+dx,y));
         }
         // A diagonal step is allowed when either orthogonal cell beside it is open.
         if (graph.isWalkable(x,y+dy)||graph.isWalkable(x+dx,y)) {
            neighbors.add(coords(x+dx,y+dy));
         }
         // Adds forced diagonals wherever a side behind the move is blocked.
         if (!graph.isWalkable(x-dx,y)&&graph.isWalkable(x,y+dy)) {
            neighbors.add(coords( x-dx, y+dy));
         }
         if (!graph.isWalkable(x,y-dy)&&graph.isWalkable(x+dx,y)){
            neighbors.add(coords( x+dx, y-dy));
         }
      } else {
         if (dx==0) {
            if (graph.isWalkable(x,y+dy)) {
               if (graph.isWalkable(x,y+dy)) {
                  neighbors.add(coords(x, y+dy));
               }
               // Blocked side cells add forced diagonal neighbours ahead.
               if (!graph.isWalkable(x+1, y)) {
                  neighbors.add(coords(x+1, y+dy));
               }
               if (!graph.isWalkable(x-1, y)) {
                  neighbors.add(coords(x-1, y+dy));
               }
            }
         } else {
            if (graph.isWalkable(x+dx,y)) {
               if (graph.isWalkable(x+dx,y)){
                  neighbors.add(coords(x+dx, y));
               }
               if (!graph.isWalkable(x, y+1)) {
                  neighbors.add(coords(x+dx, y+1));
               }
               if (!graph.isWalkable(x, y-1)) {
                  neighbors.add(coords(x+dx, y-1));
               }
            }
         }
      }
   } else {
      // With no parent, every neighbour the graph reports is kept.
      neighbors = graph.neighbors(current);
   }
   return neighbors;
}
}
