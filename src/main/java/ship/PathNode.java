/*
 * Holds a grid cell's coordinates, its path costs and the parent it was reached from; setCosts
 * keeps fCost equal to gCost plus hCost.
 */
package ship;

/**
 * Node data used during pathfinding.
 */
public class PathNode {
	int x;
	int y;
	float gCost;
	float hCost;
	float fCost;
	boolean visited;
	PathNode parent;

	public PathNode(int x, int y) {
		this.x = x;
		this.y = y;
		visited = true;
	}

	public void setCosts(float gCost, float hCost, PathNode parent) {
		this.parent = parent;
		this.gCost = gCost;
		this.hCost = hCost;
		this.fCost = gCost + hCost;
	}

	public boolean setVisited(boolean b) {
		this.visited = b;
		return b;
	}
}
