/*
 * Computes one crewman route between two tiles, either directly or on a new thread that fills path
 * and then sets done. computePath chooses by tile type: open floor to open floor uses jump point
 * search, routes inside one ship use A*, and trips into or out of ships join a floor search and an
 * A* search at the ship entry nearest the other end. A null path means some leg failed.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.Trigger;
import tk.renvivex.spaceteamserver.Vector2D;

/**
 * One pathfinding job, optionally run on its own thread.
 */
public class PathRequest implements Runnable {

	public ArrayList<Point> path;

	/**
	 * Set after run writes path, so a caller polls done before reading path.
	 */
	public boolean done;

	private AStarPathfinder pathFinder;
	private JumpPointSearch jumpSearch;

	private Sector grid;
	private Crewman world;

	public Tile start;
	public Tile goal;
	public Vector2D target;

	public boolean allowDetour;

	public PathRequest(Sector grid, Crewman world, Tile start, Tile goal, Vector2D target, boolean startNow) {
		this(false, grid, world, start, goal, target, startNow);
	}

	public PathRequest(boolean allowDetour, Sector grid, Crewman world, Tile start, Tile goal, Vector2D target, boolean startNow) {
		this(allowDetour, grid, world, start, goal, target);
		// With startNow the search starts at once on a new thread; otherwise run or computePath
		// must be called.
		if (startNow) new Thread(this).start();
	}

	private PathRequest(boolean allowDetour, Sector grid, Crewman world, Tile start, Tile goal, Vector2D target) {
		this.grid = grid;
		this.world = world;
		this.goal = goal;
		this.target = target;
		this.start = start;
		this.allowDetour = allowDetour;
	}

	public ArrayList<Point> computePath() {
		Point startPoint = new Point(start.x, start.y);
		Point goalPoint = new Point(goal.x, goal.y);
		ArrayList<Point> path = null;

		if (start.isOpenFloor()) { // Starting from a floor
			if (goal.isOpenFloor()) {
				jumpSearch = new JumpPointSearch();
				path = jumpSearch.findPath(grid, world, startPoint, goalPoint);
			} else if (goal.getShip() != null) { // goal is in a ship
				jumpSearch = new JumpPointSearch();
				pathFinder = new AStarPathfinder();

				// The floor leg ends at the target ship's entry nearest the start; the ship leg
				// then runs A* from that entry with allowDetour.
				Point exit = findNearestEntry(start, goal.getShip());
				if (exit != null) {
					ArrayList<Point> startPath = jumpSearch.findPath(grid, world, startPoint, exit);
					// Standing on the entry already counts as a finished floor leg; otherwise the
					// floor leg must be non-empty.
					if (exit.x == startPoint.x && exit.y == startPoint.y || (startPath != null && !startPath.isEmpty())) {
						ArrayList<Point> endPath = pathFinder.findPath(grid, world, exit, goalPoint, allowDetour);

						if (endPath != null && !endPath.isEmpty()) {
							path = startPath;
							path.addAll(endPath);
						}
					}
				}
			}
		} else if (goal.isOpenFloor()) { // starting from a ship
			jumpSearch = new JumpPointSearch();
			pathFinder = new AStarPathfinder();

			// Leaving a ship: A* to the exit nearest the goal, then a floor search out to the
			// goal.
			Point entry = findNearestEntry(goal, start.getShip());
			if (entry != null) {
				ArrayList<Point> startPath = pathFinder.findPath(grid, world, startPoint, entry, allowDetour);
				if (startPath != null && !startPath.isEmpty()) {
					ArrayList<Point> endPath = jumpSearch.findPath(grid, world, entry, goalPoint);

					if (goalPoint.x == entry.x && goalPoint.y == entry.y || (endPath != null && !endPath.isEmpty())) {
						path = startPath;
						path.addAll(endPath);
					}
				}
			}
		} else if (start.getShip() != null && goal.getShip() != null) { // Both are in ships
			// Within one ship a single A* search suffices; between ships the route is exit, floor
			// crossing, entry.
			if (start.getShip() == goal.getShip()) {
				pathFinder = new AStarPathfinder();
				path = pathFinder.findPath(grid, world, startPoint, goalPoint, allowDetour);
			} else {
				jumpSearch = new JumpPointSearch();
				pathFinder = new AStarPathfinder();

				// Each ship's door is chosen by distance to the other end's tile, not to the other
				// door.
				Point startExit = findNearestEntry(goal, start.getShip());
				Point endEntry = findNearestEntry(start, goal.getShip());

				if (startExit != null && endEntry != null) {
					ArrayList<Point> startPath = pathFinder.findPath(grid, world, startPoint, startExit, allowDetour);

					if (startExit.x == startPoint.x && startExit.y == startPoint.y || (startPath != null && !startPath.isEmpty())) {
						ArrayList<Point> connectPath = jumpSearch.findPath(grid, world, startExit, endEntry);

						if (connectPath != null && !connectPath.isEmpty()) {
							ArrayList<Point> endPath = pathFinder.findPath(grid, world, endEntry, goalPoint, allowDetour);
							if (endPath != null && !endPath.isEmpty()) {
								path = startPath;
								path.addAll(connectPath);
								path.addAll(endPath);
							}
						}
					}
				}
			}
		}
		return path;
	}

	// Picks the ship's entry tile closest to the given tile
	private Point findNearestEntry(Tile start, Ship ship) {
		Point nearest = null;
		if (ship.controller != null) {
			int bestDistance = -1;
			Point pos = new Point(start.x, start.y);
			for (Trigger trigger : ship.triggers) {
				Tile entryTile = ship.controller.getTile(trigger.x, trigger.y);
				if (entryTile != null) {
					Point entryPoint = new Point(entryTile.x, entryTile.y);
					int distance = DataFiles.distance(pos, entryPoint);
					// The first trigger with a tile sets the best distance; later ones replace it
					// only when strictly closer, so ties keep the earlier trigger. No controller
					// or no trigger tile gives null.
					if (bestDistance >= 0 && distance >= bestDistance) {
						continue;
					}
					bestDistance = distance;
					nearest = entryPoint;
				}
			}
		}
		return nearest;
	}

	@Override
	public void run() {
		path = computePath();
		done = true;
	}
}
