package ship;

import java.awt.Point;

/**
 * Node of the A* search in PathFinder: a grid position, the cost to reach it, the estimate to the goal
 * and the node it was reached from. Two nodes are equal when they stand on the same position.
 */
public class SearchNode {

	public SearchNode parent;
	public Point position;
	public int cost;
	public int estimate;

	public SearchNode(SearchNode parent, Point position, int cost, int estimate) {
		this.parent = parent;
		this.position = position;
		this.cost = cost;
		this.estimate = estimate;
	}

	public Point getPosition() {
		return position;
	}

	public int getCost() {
		return cost;
	}

	public SearchNode getParent() {
		return parent;
	}

	/**
	 * Equality and hash use the position alone, so a set or map of nodes keeps at most one node
	 * per grid cell, whatever its cost or parent.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof SearchNode && ((SearchNode) o).position.equals(position);
	}

	@Override
	public int hashCode() {
		return position.hashCode();
	}
}
