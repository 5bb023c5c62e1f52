/*
 * Sends an NPC to repair damaged systems and boosted cells. canRun repairs in place when the
 * current tile is boosted, or when its system is damaged and nothing else is planned. Otherwise it
 * follows its path, and only then calls findRepairPath. That method picks the shortest path among
 * repairable systems with a free slot and boosted cells that no other repairman is heading to.
 * repairTarget records the chosen system so other repairmen can count slots, and it is null when
 * the chosen destination is a cell.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class RepairmanNpc2 extends PathingBehavior {
    /**
     * Public so hasRepairSlot on other repairmen can count who is taking this system.
     */
    public ShipSystem2 repairTarget;

    public RepairmanNpc2() {
        aiType = AiType2.NPC_REPAIRMAN;
    }

    @Override
    public boolean canRun() {
        if (owner == null || owner.aiEnabled) {
            return false;
        }

        Sector3 map = owner.map;
        Cell tile = owner.currentTile;
        if (map == null || tile == null || (tile.getOwner() != null && !tile.getOwner().isCrewAllowed(owner.crewName))) {
            return false;
        }

        if (finished) {
            clearTarget();
            reset();
            finished = false;
        }
        Cell target = null;

        if (getTarget() != null) {
            target = map.getTileAt(getTarget());
            if (target == null || target.getOwner() == null || !target.getOwner().isCrewAllowed(owner.crewName)) {
                abort();
            }
        }

        // A boosted tile under the owner is repaired on the spot, before any pathing.
        if (owner.currentTile.isBoosted()) {
            owner.stopWork();
            owner.startRepairing();
            return true;
        }

        // The tile's damaged system is repaired only when no target or path is pending. The state
        // check keeps a running repair from being restarted every tick.
        if (owner.currentTile.ship != null && owner.currentTile.ship.isDamaged() && (getTarget() == null || target == null)
                && (getPath() == null || getPath().isEmpty())) {
            if (owner.state != MobState.REPAIRING) {
                owner.stopWork();
                owner.startRepairing();
            }

            return true;
        }

        if (super.canRun()) {
            return true;
        }

        return findRepairPath();
    }

    private boolean findRepairPath() {
        reset();
        if (owner == null) {
            return false;
        }

        Sector3 map = owner.map;
        Cell tile = owner.currentTile;
        if (map == null || tile == null) {
            return false;
        }

        Ship2 ship = owner.currentTile.getOwner();
        if (ship == null || !ship.isCrewOrOwner(owner.crewName)) {
            ship = findNearestBody();
            if (ship == null) {
                return false;
            }
        }
        ArrayList<ShipSystem2> systems = ship.getRepairableSystems();
        List<Crewman2> crew = new ArrayList<>();
        if (!systems.isEmpty() && ship != null) {
            crew = map.getEntitiesIn(ship);
        }

        // Cleared first, so it names a system only if a system path is chosen below.
        repairTarget = null;

        for (ShipSystem2 system : systems) {
            if (!hasRepairSlot(system, crew)) {
                continue;
            }

            Cell target = map.getTileAt(ship.getSystemWorldPosition(system, false));
            if (target == null) {
                continue;
            }

            ArrayList<Point> path = new PathTask(map, owner, tile, target, target.getRandomPosition(), false).computePath();
            if (path == null) {
                continue;
            }
            // A strictly shorter path wins, and the system it leads to becomes repairTarget.
            if (getPath() == null || getPath().isEmpty() || getPath().size() > path.size()) {
                repairTarget = system;
                setPath(path);
            }
        }

        // Boosted cells compete with systems on path length. When a cell wins, repairTarget is
        // cleared because the NPC is no longer heading to a system.
        for (int x = 0; x < ship.cells.length; x++) {
            for (int y = 0; y < ship.cells[0].length; y++) {
                Cell target = ship.cells[x][y];
                if (!isRepairSpot(target, crew, ship)) {
                    continue;
                }

                ArrayList<Point> path = new PathTask(map, owner, tile, target, target.getRandomPosition(), false).computePath();
                if (path == null) {
                    continue;
                }
                if (getPath() == null || getPath().isEmpty() || getPath().size() > path.size()) {
                    setPath(path);
                    repairTarget = null;
                }
            }
        }

        return !getPath().isEmpty();
    }

    private boolean hasRepairSlot(ShipSystem2 system, List<Crewman2> crew) {
        if (system.repairRate <= 0) {
            return false;
        }

        // Each other repairman targeting this system uses one of two slots, and anyone already
        // using it blocks the system outright. For example, two others with repairTarget equal to
        // it make result 2, so this returns false.
        int maxSlots = 2;
        int result = 0;

        for (Crewman2 npc : crew) {
            if (result >= maxSlots) {
                break;
            }
            if (npc == owner || npc.isInactive() || !(npc instanceof Npc)) continue;
            List<AiRule> ais = npc.getTasksOfType(AiType2.NPC_REPAIRMAN);
            for (AiRule ai : ais) {
                if (!(ai instanceof RepairmanNpc2)) continue;

                if (npc.getCurrentObject() == system) {
                    return false;
                }

                RepairmanNpc2 repair = (RepairmanNpc2)ai;
                if (repair.repairTarget != null && repair.repairTarget == system) {
                    result++;
                    // The break counts each NPC at most once, even with several repairman tasks.
                    break;
                }

            }
        }
        return result < maxSlots;
    }

    /**
     * A boosted cell is free unless another repairman's path ends on its grid coordinates.
     */
    private boolean isRepairSpot(Cell target, List<Crewman2> crew, Ship2 ship) {
        if (!target.isBoosted()) {
            return false;
        }

        for (Crewman2 npc : crew) {
            if (npc == owner || npc.isInactive() || !(npc instanceof Npc)) continue;
            List<AiRule> ais = npc.getTasksOfType(AiType2.NPC_REPAIRMAN);
            for (AiRule ai : ais) {
                if (!(ai instanceof RepairmanNpc2)) continue;

                RepairmanNpc2 repair = (RepairmanNpc2)ai;
                if (repair.owner == null) {
                    continue;
                }

                if (repair.getPath() == null || repair.getPath().isEmpty()) {
                    continue;
                }

                Point repairTarget = repair.getPath().get(repair.getPath().size() - 1);
                if (repairTarget.x == target.gridX && repairTarget.y == target.gridY) {
                    return false;
                }
            }
        }
        return true;
    }
}
