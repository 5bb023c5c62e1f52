/*
 * Finds a grid route with jump point search: findPath seeds the start node and keeps taking nodes
 * from the grid's open list, successors expands each by jumping from its pruned neighbors to a
 * jump point, the goal or a dead end, and the route is rebuilt from parent links once the goal
 * comes off the open list. Node costs live in the PathGrid, so successors both updates them and
 * decides which nodes to requeue.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * JumpPoint Path-finding uses the concept of jumping between critical nodes to significantly
 * speed up the search without compromising the final result
 */

public class JumpPointSearch {

	public ArrayList<Point> findPath(Sector map, Crewman crewman, Point startPoint, Point goalPoint) {
		float totalCost = 0;
		ArrayList<Point> path = null;
		PathGrid grid = new PathGrid(map);

		// The start has zero costs and no parent, which makes forcedNeighbors return all of its
		// grid neighbors.
		grid.nodeAt(startPoint.x, startPoint.y).setCosts(0, 0, null);
		grid.addToOpen(grid.nodeAt(startPoint.x, startPoint.y));

		do {
			PathNode current = grid.pollOpen();

			// Completion Condition - Node we are exploring is the goal!
			if (current.x == goalPoint.x && current.y == goalPoint.y) {
				path = grid.buildPath(current);
				return path;
			}
			List<PathNode> successors = successors(current, grid, totalCost, goalPoint);

			for (int i = 0; i < successors.size(); i++) {
				if (successors.get(i) != null)
					grid.addToOpen(successors.get(i));
			}
		} while (grid.openCount() != 0);

		// Reached only when the open list empties without taking the goal, so null means no route.
		return path;
	}

	public List<PathNode> successors(PathNode currentNode, PathGrid grid, float totalCost, Point goalPoint) {
		List<PathNode> successors = new ArrayList<PathNode>();

		List<int[]> neighbors = forcedNeighbors(currentNode, grid);
		for (int[] coord : neighbors) {
			int[] jumped = jump(coord[0], coord[1], currentNode.x, currentNode.y, grid, goalPoint);

			// An x of -1 marks a jump that found nothing.
			if (jumped[0] != -1) {
				int x = jumped[0];
				int y = jumped[1];

				float dist = grid.distance(x, y, currentNode.x, currentNode.y) + currentNode.gCost;
				// A node is requeued when its fCost is still 0 or below, meaning not yet reached,
				// or when this route gives a smaller gCost; the heuristic is distance to the goal.
				if (grid.nodeAt(x, y).fCost <= 0 || grid.nodeAt(x, y).gCost > dist) {
					grid.nodeAt(x, y).setCosts(grid.distance(x, y, currentNode.x, currentNode.y) + currentNode.gCost, grid.distance(x, y, goalPoint.x, goalPoint.y), currentNode);
					successors.add(grid.nodeAt(x, y));

				}
			}
		}
		return successors;
	}

	public int[] jump(int nextX, int nextY, int prevX, int prevY, PathGrid grid, Point goalPoint) {
		int[] badCoord = new int[] { -1, -1 };
		int[] newCoord = new int[] { -1, -1 };
		// Direction reduced to -1, 0 or 1 per axis; a move from (3,4) to (4,4) gives dx 1 and dy
		// 0.
		int dx = (nextX - prevX) / (Math.max(Math.abs(nextX - prevX), 1));
		int dy = (nextY - prevY) / (Math.max(Math.abs(nextY - prevY), 1));

		if (!grid.isWalkable(nextX, nextY)) {
			return coord(-1, -1);
		}
		// Goal Condition - We have found the Goal!
		if (nextX == goalPoint.x && nextY == goalPoint.y) {
			return coord(nextX, nextY);
		}

		if ((dx != 0 && dy != 0)) {

			// A diagonal step is a jump point when a cell beside the previous position is blocked
			// but the cell past it in the step direction is open.
			if (grid.isWalkable(nextX - dx, nextY + dy) && !grid.isWalkable(nextX - dx, nextY) ||
					grid.isWalkable(nextX + dx, nextY - dy) && !grid.isWalkable(nextX, nextY - dy)) {
				return coord(nextX, nextY);
			}
		} else {
			if (dx != 0) {
				// A straight move stops where a wall beside the node ends, leaving an open
				// diagonal that must be considered.
				if (grid.isWalkable(nextX + dx, nextY + 1) && !grid.isWalkable(nextX, nextY + 1) ||
						grid.isWalkable(nextX + dx, nextY - 1) && !grid.isWalkable(nextX, nextY - 1)) {
					return coord(nextX, nextY);
				}
			} else {
				if (grid.isWalkable(nextX + 1, nextY + dy) && !grid.isWalkable(nextX + 1, nextY) ||
						grid.isWalkable(nextX - 1, nextY + dy) && !grid.isWalkable(nextX - 1, nextY)) {
					return coord(nextX, nextY);
				}
			}
		}

		// A diagonal jump also checks for horizontal / vertical jumps that recurse
		// until a forced neighbor is found
		if ((dx != 0 && dy != 0)) {
			// If either straight probe finds something, this diagonal cell becomes a jump point so
			// the search can turn here.
			newCoord = jump(nextX + dx, nextY, nextX, nextY, grid, goalPoint);
			badCoord = jump(nextX, nextY + dy, nextX, nextY, grid, goalPoint);
			if (newCoord[0] != -1 || badCoord[0] != -1) {
				return coord(nextX, nextY);
			}
		}

		// Continues only if one adjoining orthogonal cell is open, so a diagonal never slips
		// between two blocked cells.
		if (grid.isWalkable(nextX + dx, nextY) || grid.isWalkable(nextX, nextY + dy)) {
			return jump(nextX + dx, nextY + dy, nextX, nextY, grid, goalPoint);
		} else {
			return coord(-1, -1);
		}
	}

	public int[] coord(int x, int y) {
		return new int[] { x, y };
	}

	public List<int[]> forcedNeighbors(PathNode currentNode, PathGrid grid) {
		PathNode parentNode = currentNode.parent;
		int x = currentNode.x;
		int y = currentNode.y;
		List<int[]> list = new ArrayList<int[]>();

		if (parentNode != null) {
			int pX = parentNode.x;
			int pY = parentNode.y;

			int dX = (x - pX) / (Math.max(Math.abs(x - pX), 1));
			int dY = (y - pY) / (Math.max(Math.abs(y - pY), 1));

			// Diagonal arrivals keep the two straight moves, the diagonal when either is open, and
			// extra diagonals past blocked cells behind.
			if ((dY != 0 && dX != 0)) {
				if (grid.isWalkable(x, y + dY))
					list.add(coord(x, y + dY));
				if (grid.isWalkable(x + dX, y))
					list.add(coord(x + dX, y));
				if (grid.isWalkable(x, y + dY) || grid.isWalkable(x + dX, y))
					list.add(coord(x + dX, y + dY));
				if (!grid.isWalkable(x - dX, y) && grid.isWalkable(x, y + dY))
					list.add(coord(x - dX, y + dY));
				if (!grid.isWalkable(x, y - dY) && grid.isWalkable(x + dX, y))
					list.add(coord(x + dX, y - dY));

			} else {
				// Straight arrivals keep the cell ahead plus diagonals beside a blocked side cell,
				// all only when the cell ahead is open.
				if (dX == 0) {
					if (grid.isWalkable(x, y + dY)) {
						if (grid.isWalkable(x, y + dY))
							list.add(coord(x, y + dY));
						if (!grid.isWalkable(x + 1, y))
							list.add(coord(x + 1, y + dY));
						if (!grid.isWalkable(x - 1, y))
							list.add(coord(x - 1, y + dY));
					}

				} else {
					if (grid.isWalkable(x + dX, y)) {
						if (grid.isWalkable(x + dX, y))
							list.add(coord(x + dX, y));
						if (!grid.isWalkable(x, y + 1))
							list.add(coord(x + dX, y + 1));
						if (!grid.isWalkable(x, y - 1))
							list.add(coord(x + dX, y - 1));
					}
				}
			}
		} else {
			list = grid.neighbors(currentNode);
		}
		return list;
	}
}
