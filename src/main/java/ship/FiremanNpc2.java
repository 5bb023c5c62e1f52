/*
 * Sends an NPC to fight fire on cells whose isOffline is true. canRun first acts on the cell under
 * the owner, then follows the current path through the inherited logic. Only when neither applies
 * does it search the ship for the closest offline cell that no other fireman stands on or is
 * heading to. It yields whenever the owner's aiEnabled is set, and it refuses ships that do not
 * allow the owner as crew.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class FiremanNpc2 extends PathingBehavior {
    public FiremanNpc2() {
        aiType = AiType2.NPC_FIREMAN;
    }

    @Override
    public boolean canRun() {
        // aiEnabled, which the defender and claim tasks set on their owner, makes this task step
        // aside.
        if (owner == null || owner.aiEnabled) {
            return false;
        }

        if (finished) {
            clearTarget();
            reset();
            finished = false;
        }

        Sector3 map = owner.map;
        Cell tile = owner.currentTile;
        if (map == null || tile == null || (tile.getOwner() != null && !tile.getOwner().isCrewAllowed(owner.crewName))) {
            return false;
        }

        // A planned target on a ship that no longer allows the owner is dropped.
        if (getTarget() != null) {
            Cell target = map.getTileAt(getTarget());
            if (target == null || target.getOwner() == null || !target.getOwner().isCrewAllowed(owner.crewName)) {
                abort();
            }
        }

        if (owner.currentTile.isOffline()) {
            owner.stopWork();
            owner.startFightingFire();
            return true;
        }

        if (super.canRun()) {
            return true;
        }

        return findFirePath();
    }

    private boolean findFirePath() {
        // The old path is cleared so the shortest-path search below starts empty.
        reset();
        if (owner == null) {
            return false;
        }

        Sector3 map = owner.map;
        Cell tile = owner.currentTile;
        if (map == null || tile == null) {
            return false;
        }

        // On a ship that does not allow the owner, or on no ship, the search moves to the ship
        // findNearestBody returns.
        Ship2 ship = owner.currentTile.getOwner();
        if (ship == null || !ship.isCrewAllowed(owner.crewName)) {
            ship = findNearestBody();
            if (ship == null) {
                return false;
            }
        }
        List<Crewman2> crew = new ArrayList<>();
        if (ship != null) {
            crew = map.getEntitiesIn(ship);
        }

        // Every cell is tried. A path replaces the current one only if it is strictly shorter, so
        // ties keep the first found in x-then-y order.
        for (int x = 0; x < ship.cells.length; x++) {
            for (int y = 0; y < ship.cells[0].length; y++) {
                Cell target = ship.cells[x][y];
                if (!isFireUncovered(target, crew)) {
                    continue;
                }

                ArrayList<Point> path = new PathTask(map, owner, tile, target, target.getRandomPosition(), false).computePath();
                if (path == null) {
                    continue;
                }
                if (getPath().isEmpty() || getPath().size() > path.size()) {
                    setPath(path);
                }
            }
        }
        
        return !getPath().isEmpty();
    }

    /**
     * A fire is uncovered unless another active fireman NPC stands on it or has a path ending on
     * its grid coordinates.
     */
    private boolean isFireUncovered(Cell target, List<Crewman2> crew) {
        if (!target.isOffline()) {
            return false;
        }
        for (Crewman2 npc : crew) {
            if (npc == owner || npc.isInactive() || !(npc instanceof Npc)) continue;
            List<AiRule> ais = npc.getTasksOfType(AiType2.NPC_FIREMAN);
            for (AiRule ai : ais) {
                if (!(ai instanceof FiremanNpc2)) continue;
                FiremanNpc2 fireman = (FiremanNpc2)ai;
                if (npc.currentTile == target) {
                    return false;
                }
                if (fireman.owner == null) {
                    continue;
                }
                if (fireman.getPath() == null || fireman.getPath().isEmpty()) {
                    continue;
                }
                Point fireTarget = fireman.getPath().get(fireman.getPath().size() - 1);
                if (fireTarget.x == target.gridX && fireTarget.y == target.gridY) {
                    return false;
                }
            }
        }
        return true;
    }
}
