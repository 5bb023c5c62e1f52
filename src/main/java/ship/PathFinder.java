/*
 * Runs a grid A* search over a sector's tiles from a start cell to a goal cell, moving in four
 * directions. findPath keeps an open list sorted by cost plus Manhattan estimate and takes its
 * head each round. It then calls expandNode, which stops on the goal or pushes neighbours through
 * tryNeighbor, addNeighbor and insertSorted. Moves across connector edges depend on the cell's
 * door state and on whether the crewman may leave the cell's owner. The route is rebuilt from
 * SearchNode parent links; null comes back on null input, a goal too far away, an empty open list
 * or a timeout.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A* pathfinder for crewmen that respects walls and doors.
 */
public class PathFinder {

	/**
	 * Every cost is scaled by this unit, so one plain step costs 1000.
	 */
	private static final int COST_UNIT = 1_000;
	private static final int TURN_PENALTY = COST_UNIT;
	private static final boolean ALLOW_DIAGONAL = false;
	private static final int MAX_PATH_LENGTH = 30;
	private static final int TIME_LIMIT_MS = 300;

	public ArrayList<Point> findPath(Sector3 map, Crewman2 crewman, Point startPoint, Point goalPoint) {
		return findPath(map, crewman, startPoint, goalPoint, false);
	}

	public ArrayList<Point> findPath(Sector3 map, Crewman2 crewman, Point startPoint, Point goalPoint, boolean allowBadPath) {
		if (crewman == null || map == null) return null;
		// A start equal to the goal gives null, not an empty path.
		if (startPoint.x == goalPoint.x && startPoint.y == goalPoint.y) return null;

		Cell[][] grid = map.tiles;
		List<SearchNode> openList = new ArrayList<>();
		List<SearchNode> closedList = new LinkedList<>();

		int heuristic = heuristic(startPoint, goalPoint, grid);
		// The estimate is always a multiple of 1000, e.g. a goal 31 cells away by Manhattan
		// distance gives 31000, and since 31 > 30 the search is skipped.
		if (heuristic / COST_UNIT > MAX_PATH_LENGTH) return null;

		openList.add(new SearchNode(null, startPoint, 0, heuristic));

		long searchStart = System.currentTimeMillis();
		SearchNode bestNode;
		do {
			// A wall-clock limit of 300 ms on the whole search, checked once before each node is
			// taken.
			if (System.currentTimeMillis() - searchStart > TIME_LIMIT_MS) {
				return null;
			}
			Iterator<SearchNode> iter = openList.iterator();
			if (!iter.hasNext()) return null;
			// The list is kept sorted, so its head has the lowest cost plus estimate.
			bestNode = iter.next();
			openList.remove(bestNode);
			closedList.add(bestNode);
		} while (!expandNode(grid, crewman, bestNode, goalPoint, openList, closedList, allowBadPath));

		return reconstructPath(bestNode);
	}

	private boolean expandNode(Cell[][] grid, Crewman2 crewman, SearchNode currentNode, Point goalPoint, List<SearchNode> openList, List<SearchNode> closedList, boolean allowBadPath) {

		if (currentNode.getPosition().equals(goalPoint)) return true;

		Cell currentTile = grid[currentNode.getPosition().y][currentNode.getPosition().x];
		if (currentTile == null) currentTile = new Cell(currentNode.getPosition().y, currentNode.getPosition().x);

		// Leaving the cell is allowed if bad paths are accepted, if the cell has no owner, if the
		// owner's doors are free or it has no door control, or if the owner allows this crewman.
		boolean canLeave = allowBadPath
				|| currentTile.getOwner() == null
				|| currentTile.getOwner().freeDoors
				|| !currentTile.getOwner().hasDoorControl
				|| currentTile.getOwner().isCrewAllowed(crewman.crewName);

		if (currentTile.isPassable()) {
			tryNeighbor(Direction2.LEFT, new Point(currentNode.getPosition().x - 1, currentNode.getPosition().y), currentTile, canLeave, currentNode, grid, goalPoint, openList, closedList);
			tryNeighbor(Direction2.RIGHT, new Point(currentNode.getPosition().x + 1, currentNode.getPosition().y), currentTile, canLeave, currentNode, grid, goalPoint, openList, closedList);
			tryNeighbor(Direction2.UP, new Point(currentNode.getPosition().x, currentNode.getPosition().y - 1), currentTile, canLeave, currentNode, grid, goalPoint, openList, closedList);
			tryNeighbor(Direction2.DOWN, new Point(currentNode.getPosition().x, currentNode.getPosition().y + 1), currentTile, canLeave, currentNode, grid, goalPoint, openList, closedList);
		}
		return false;
	}

	private void tryNeighbor(Direction2 direction, Point neighborPoint, Cell currentTile, boolean canLeave, SearchNode currentNode, Cell[][] grid, Point goalPoint, List<SearchNode> openList, List<SearchNode> closedList) {
		// Neighbours outside the grid are ignored; the grid is indexed [y][x].
		if (neighborPoint.x < 0 || neighborPoint.x >= grid[0].length || neighborPoint.y < 0 || neighborPoint.y >= grid.length) return;

		// A move passes if the cell has no connector that way, or if it has an input that way that
		// is either open from that side or may be left.
		if (!currentTile.isConnector(direction) || (currentTile.isInput(direction) && (currentTile.isOpenFrom(direction) || canLeave))) {
			// A step costs 1000, raised to 2000 when the current cell's isSpace() is true.
			addNeighbor(currentNode, grid, neighborPoint, COST_UNIT + (currentTile.isSpace() ? TURN_PENALTY : 0), goalPoint, openList, closedList);
		}
	}

	private void addNeighbor(SearchNode currentNode, Cell[][] grid, Point neighborPoint, int score, Point goalPoint, List<SearchNode> openList, List<SearchNode> closedList) {
		SearchNode newNode = new SearchNode(currentNode, neighborPoint, currentNode.getCost() + score, heuristic(neighborPoint, goalPoint, grid));

		if (closedList.contains(newNode)) return;
		insertSorted(openList, newNode);
	}

	private void insertSorted(List<SearchNode> openList, SearchNode newNode) {
		int index = openList.size();
		for (int i = 0; i < openList.size(); i++) {
			SearchNode currentNode = openList.get(i);

			// If a queued node ahead of the insertion point has the same position, the new node is
			// dropped.
			if (currentNode.position.x == newNode.position.x && currentNode.position.y == newNode.position.y) return;

			// The strict comparison puts a new node after any with an equal total, e.g. with
			// totals 5000, 6000, 6000 a new 6000 lands at index 3.
			if (currentNode.estimate + currentNode.cost > newNode.estimate + newNode.cost) {
				index = i;
				break;
			}

		}
		openList.add(index, newNode);
	}

	private int heuristic(Point startPoint, Point goalPoint, Cell[][] grid) {
		// Manhattan distance times 1000, e.g. from (2,3) to (5,7) it gives (3+4)*1000 = 7000.
		return (Math.abs(startPoint.x - goalPoint.x) + Math.abs(startPoint.y - goalPoint.y)) * COST_UNIT;
	}

	private ArrayList<Point> reconstructPath(SearchNode lastNode) {
		ArrayList<Point> path = new ArrayList<>();

		// The start node has no parent, so it is left out of the returned path.
		while (lastNode.getParent() != null) {
			path.add(lastNode.getPosition());
			lastNode = lastNode.getParent();
		}
		Collections.reverse(path);
		return path;
	}

}
