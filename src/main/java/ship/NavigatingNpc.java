package ship;

import java.awt.Point;
import java.util.ArrayList;
import tk.renvivex.spaceteamserver.Vector2D;
import tk.renvivex.spaceteamserver.DataFiles;

/**
 * Base for behaviours that walk a crewman along a list of tile points. Each point becomes the
 * target in turn, and each tick moves the crewman toward the current target.
 */
public abstract class NavigatingNpc extends NpcBehavior {

    /* If not null, this is the position the NPC is
     * currently moving toward
     */
    protected Vector2D target;

    /*
     * This stores the NPC's final position at the end
     * of the current path
     */
    private Vector2D goal;

    /* This is a list of tile points representing a path; each
     * step of the path sets the next "target"
     */
    private final ArrayList<Point> path = new ArrayList<Point>();

    public void clearTarget() {
        target = null;
    }

    public void setTarget(Vector2D target) {
        this.target = target;
    }

    /**
     * This leaves the target in place, so the current step continues. Callers that must stop
     * moving also call clearTarget.
     */
    public void clearPath() {
        setGoal(null);
        getPath().clear();
    }

    /**
     * Sets this NPC to follow the given path. The center of the path's
     * last tile is used as this NPC's navigation goal.
     */
    public void followPath(ArrayList<Point> path) {
        // Any earlier path and target are dropped. The points are copied into this NPC's own list.
        clearPath();
        clearTarget();
        if (path == null || path.isEmpty()) {
            return; // null or empty path means nothing to do
        }
        Point p = path.get(path.size() - 1);
        // The last point must name an existing tile, because its center is read directly.
        setGoal(ship.world.getTile(
                p.x, p.y).getCenter());
        this.path.addAll(path);
        // The path is sent only when not running as client, and only for a Mob.
        sendPathToShip();
    }

    private void sendPathToShip() {
        if (!DataFiles.isClient && ship instanceof Mob) {
            ((Mob) ship).sendPath(path, goal);
        }
    }

    /**
     * The target comes first and the path second. False means there was nothing to do, and
     * subclasses then search for new work.
     */
    @Override
    public boolean isSatisfied() {
        if (ship == null || ship.tile == null) {
            return false; // no task to perform for bad ships/worlds
        }
        // if the target is set, then move toward it
        if (target != null) {
            moveTowardTarget();
            return true;
        } else {
            if (!getPath().isEmpty()) {
                // otherwise, use any available path information
                stepPath();
                return true;
            }
        }
        return false; // task was not handled here
    }

    /**
     * Sets the target to the next point on the path. On the last step the
     * target is the goal, or the tile's center if there is no goal. If no
     * target could be set, the path is cleared.
     */
    protected void stepPath() {
        if (ship.world == null) {
            clearPath(); // not in a world
            return;
        }
        // The path must be non-empty here. isSatisfied checks this before calling.
        Point p = path.get(0);
        if (p != null) {
            // set target along the path
            if (path.size() == 1) {
                // jump to last step in the path
                if (getGoal() == null) {
                    // go to the target physical position
                    setTarget(ship.world.getTile(
                            p.x, p.y).getCenter());
                } else {
                    // go to the goal position
                    setTarget(getGoal());
                }
            } else {
                // go to path tile waypoint
                setTarget(ship.world.getTile(
                        p.x, p.y).getWaypoint());
            }
        }
        // The point is removed only after a target has been set from it. A null point clears the
        // whole path.
        if (target == null) {
            // no target set; stop the thing from working any further
            clearPath();
        } else {
            path.remove(0);
        }
    }

    /**
     * Attempts to move this NPC toward the target. If no movement was
     * possible, the target is cleared; if a move fails, the path is
     * abandoned and the NPC goes idle.
     */
    protected void moveTowardTarget() {
        if (ship == null || ship.tile == null) {
            // error state, since this should have already been handled
            clearTarget();
            return;
        }
        Tile m, n = ship.tile;
        // This is Manhattan distance. From (7,8) to (10,4) it is 3+4=7, which counts as arrived
        // when speed is above 7.
        double dist = Math.abs(target.x - ship.position.x)
                + Math.abs(target.y - ship.position.y);
        double speed = ship.speed;
        if (dist < speed) {
            clearTarget(); // already there
            return;
        }
        boolean right = false, left = false, up = false, down = false;
        // The probe reaches one step plus half the body ahead. With speed 2 and width 10 that is 7
        // units left.
        if (ship.position.x - speed > target.x) {
            // need to move left
            m = ship.world.getTileAt(ship.position.
                    copy().translate(-(speed + ship.width / 2), 0));
            left = canMoveThrough(Direction.LEFT, n, m);
        } else {
            if (ship.position.x + speed < target.x) {
                // need to move right
                m = ship.world.getTileAt(ship.position.
                        copy().translate(speed + ship.width / 2, 0));
                right = canMoveThrough(Direction.RIGHT, n, m);
            }
        }
        if (ship.position.y - speed > target.y) {
            // need to move down
            m = ship.world.getTileAt(ship.position.
                    copy().translate(0, -(speed + ship.height / 2)));
            down = canMoveThrough(Direction.DOWN, n, m);
        } else {
            if (ship.position.y + speed < target.y) {
                // need to move up
                m = ship.world.getTileAt(ship.position.
                        copy().translate(0, speed + ship.height / 2));
                up = canMoveThrough(Direction.UP, n, m);
            }
        }
        // The target must lie on a tile. changeTile compares that tile with the current one.
        m = ship.world.getTileAt(target);
        // target lies on another tile than the current one?
        boolean changeTile = n.x != m.x || n.y != m.y;
        if (!up && !left && !down && !right) {
            clearTarget(); // cannot move toward target
            return;
        } else {
            // stopAi before starting a move makes this AI the current one.
            ship.stopAi(); // set this ai up as current
            // do movement x/y, and allow revalidation of target until
            // moving; abort if it can't be moved anymore

            boolean cont = true; // continue along the path

            // Horizontal and vertical moves can both start in one tick. The vertical tryMove
            // result overwrites the horizontal one.
            if (left) {
                ship.startMoveLeft();
                // needs revalidation
                if (changeTile) {
                    cont = tryMove(Direction.LEFT);
                }
            } else if (right) {
                ship.startMoveRight();
                // needs revalidation
                if (changeTile) {
                    cont = tryMove(Direction.RIGHT);
                }
            }
            if (up) {
                ship.startMoveUp();
                // needs revalidation
                if (changeTile) {
                    cont = tryMove(Direction.UP);
                }
            } else if (down) {
                ship.startMoveDown();
                // needs revalidation
                if (changeTile) {
                    cont = tryMove(Direction.DOWN);
                }
            }
            // A single failed move drops the whole plan and leaves the crewman idle.
            if (!cont) {
                // abort the plan
                clearPath();
                clearTarget();
                ship.stopAi();
                ship.becomeIdle();
            }
        }
    }

    protected boolean tryMove(Direction dir) {
        return ship.tryMove(dir, false);
    }

    private boolean canMoveThrough(Direction dir, Tile source, Tile dest) {
        // && binds tighter than ||. The move is allowed on the same tile, with no wall, or through
        // a door that is open, on no ship, with free doors, without door control, or where the
        // crew is allowed.
        return (source.x == dest.x && source.y == dest.y)
                || !source.hasWall(dir) || source.hasDoor(dir)
                && (source.isDoorOpen(dir) || source.getShip() == null
                || source.getShip().freeDoors
                || !source.getShip().hasDoorControl
                || source.getShip().isCrewAllowed(ship.name));
    }

    @Override
    public void finish() {
        // reset navigation and initialise again on the next run
        clearTarget();
        clearPath();
        // Subclasses test needsInit to reset their own state on the next run.
        needsInit = true;
    }

    public void setGoal(Vector2D goal) {
        this.goal = goal;
    }

    public ArrayList<Point> getPath() {
        return path;
    }

    public Vector2D getTarget() {
        return target;
    }

    public Vector2D getGoal() {
        return goal;
    }

    /**
     * Broadcasting lets others see where a Mob stopped.
     */
    protected void abortPath() {
        clearPath();
        clearTarget();
        if (ship instanceof Mob) {
            ship.broadcastPosition();
        }
    }
}
