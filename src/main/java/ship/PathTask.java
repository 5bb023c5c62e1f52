/*
 * Computes a crew path between two cells, on its own thread if asked, by chaining searches.
 * Pathfinder covers open space, PathFinder covers legs inside a ship, and the legs are joined at a
 * ship's link points. run stores the result in path and only then sets done, so callers check done
 * before reading path. path stays null when no route is found.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;

import tk.renvivex.spaceteamserver.BoundEntity;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public class PathTask implements Runnable {
   public ArrayList<Point> path;
   public boolean done;
   private PathFinder lineFinder;
   private Pathfinder pathfinder;
   private Sector3 grid;
   private Crewman2 ship;
   public Cell start;
   public Cell goal;
   public Vector2 origin;
   public boolean allowPassThrough;
   
   public PathTask(Sector3 grid, Crewman2 ship, Cell start, Cell goal, Vector2 origin, boolean go) {
      this(false, grid, ship, start, goal, origin, go);
   }

	public PathTask(boolean passEngines, Sector3 grid2, Crewman2 ship2, Cell start,
			Cell goal, Vector2 origin, boolean go) {
	   this(passEngines, grid2, ship2, start, goal, origin);
		// When go is true the search starts at once on a new thread; otherwise the caller has to
		// run it or call computePath.
		if (go) {
			(new Thread(this)).start();
		}
	}

	private PathTask(boolean passEngines, Sector3 grid,
			Crewman2 ship, Cell start,
			Cell goal, Vector2 origin) {
		this.grid = grid;
		this.ship = ship;
		this.goal = goal;
		this.origin = origin;
		this.start = start;
		this.allowPassThrough = passEngines;
	}

	public ArrayList<Point> computePath() {
      ArrayList<Point> path = null;
      Point pStart = new Point(start.gridX, start.gridY);
      Point pGoal = new Point(goal.gridX, goal.gridY);

		// There are four cases by where start and goal lie: both in space, space to ship, ship to
		// space, and ship to ship.
		if (start.isSpace()) {
			if (goal.isSpace()) {
				pathfinder = new Pathfinder();
				path = pathfinder.findPath(grid, ship, pStart, pGoal);
			} else if (goal.getOwner() != null) {
				this.pathfinder = new Pathfinder();
				this.lineFinder = new PathFinder();
				// The space leg ends at the free cell beside the goal ship's link point that lies
				// nearest the goal cell, and the in-ship leg begins there.
				Point pMid = this.nearestReachable(this.start, goal.getOwner());
            if (pMid != null) {
               ArrayList<Point> path1 = this.pathfinder.findPath(this.grid, this.ship, pStart, pMid);
               // The first leg counts if it is non-empty, or if the start already is that link
               // cell.
               if (pMid.x == pStart.x && pMid.y == pStart.y ||
                     !(path1 == null || path1.isEmpty())) {
                  ArrayList<Point> path2 = this.lineFinder.findPath(this.grid, this.ship,
                        pMid, pGoal, this.allowPassThrough);
                  if (path2 != null && !path2.isEmpty()) {
                     path = path1;
                     path.addAll(path2);
                  }
               }
            }
			}
		} else {
			if (goal.isSpace()) {
				this.pathfinder = new Pathfinder();
				this.lineFinder = new PathFinder();
				// This mirrors the case above: the route leaves the start ship first, then crosses
				// space from the link cell nearest the goal.
				Point pMid = this.nearestReachable(this.goal, this.start.getOwner());
				if (pMid != null) {
					ArrayList<Point> path1 = this.lineFinder.findPath(this.grid, this.ship, pStart,	pMid, allowPassThrough);
					if (path1 != null && !path1.isEmpty()) {
						ArrayList<Point> path2 = pathfinder.findPath(grid, ship, pMid, pGoal);
	               if (pGoal.x == pMid.x && pGoal.y == pMid.y ||
	                     !(path2 == null || path2.isEmpty())) {
							path = path1;
							path.addAll(path2);
						}
					}
				}
			} else {
				if (start.getOwner() != null && goal.getOwner() != null) {
					// Inside one ship, a single line-finder search is enough.
					if (start.getOwner() == goal.getOwner()) {
                  this.lineFinder = new PathFinder();
						path = lineFinder.findPath(grid, ship, pStart, pGoal, allowPassThrough);
					} else {
						pathfinder = new Pathfinder();
						lineFinder = new PathFinder();

						// Between two ships the route goes out through the start ship's link cell
						// nearest the goal, across space, then in through the goal ship's link
						// cell nearest the start; all three legs must succeed.
						Point pMidEnd = this.nearestReachable(this.goal, this.start.getOwner());
						Point pMidStart = this.nearestReachable(this.start, this.goal.getOwner());

						if (pMidEnd != null && pMidStart != null) {
							ArrayList<Point> path1 = this.lineFinder.findPath(this.grid, ship, pStart, pMidEnd, allowPassThrough);
	                  if (pMidEnd.x == pStart.x && pMidEnd.y == pStart.y ||
	                        !(path1 == null || path1.isEmpty())) {
								ArrayList<Point> path2 = this.pathfinder.findPath(this.grid, this.ship, pMidEnd, pMidStart);
								if (path2 != null && !path2.isEmpty()) {
									ArrayList<Point> path3 = this.lineFinder.findPath(grid, ship, pMidStart, pGoal, allowPassThrough);
									if (path3 != null && !path3.isEmpty()) {
										path = path1;
										path.addAll(path2);
										path.addAll(path3);
									}
								}
							}
						}
					}
				}
			}
		}

		// The result is null whenever a required leg, link cell or owning ship is missing.
		return path;
	}

	// finds the link point of the ship whose cell lies closest to the given cell
	private Point nearestReachable(Cell goal, Ship2 ship) {
		Point pMid = null;
		if (ship.sector != null) {
			int distance = -1;
			Point pGoal = new Point(goal.gridX, goal.gridY);
			Cell c;
			Point pMidCandidate;
			for (BoundEntity linkPoint : ship.pendingLinks) {
				// Each link point names a cell and a side, and the neighbour across that side is
				// the candidate meeting point.
				c = ship.sector.getNeighbor(linkPoint.cell, linkPoint.side);
				if (c != null) {
					pMidCandidate = new Point(c.gridX, c.gridY);
					int d = GameConfig.distance(pGoal, pMidCandidate);
					// distance starts at -1, so the first candidate is always taken; on a tie the
					// earlier link is kept.
					if (distance < 0 || d < distance) {
						distance = d;
						pMid = pMidCandidate;
					}
				}
			}
		}
		return pMid;
	}

	@Override
	public void run() {
		// done is set only after path has been assigned.
		this.path = this.computePath();
		this.done = true;
	}
}
