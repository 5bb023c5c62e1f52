package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the crewman to a damaged system or a tile needing repair, and repairs it on arrival.
 */
public class RepairmanNpc extends NavigatingNpc {
    /**
     * Other repairmen read this in isSystemClaimed to count who is heading to a system. It is null
     * when the target is a tile.
     */
    public ShipSystem repairTarget;

    public RepairmanNpc() {
        super();
        aiType = AiType.NPC_REPAIRMAN;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || ship.dying) {
            return false; // do nothing when dying
        }
        Sector s = ship.world;
        Tile t = ship.tile;
        if (s == null || t == null) {
            return false; // nowhere to run
        }
        if (t.getShip() != null && !t.getShip().isCrewAllowed(ship.name)) {
            return false; // billet!
        }
        if (needsInit) {
            clearTarget();
            clearPath();
            needsInit = false;
        }
        // m stays null without a target, which the idle-repair check below relies on.
        Tile m = null;
        if (getTarget() != null) {
            m = ship.world.getTileAt(getTarget());
            if (m == null || m.getShip() == null || !m.getShip().isCrewAllowed(ship.name)) {
                abortPath();
            }
        }
        if (ship.tile.needsRepair()) {
            ship.stopAi();
            ship.startRepairing();
            return true; // repairing; finish other ai
        }
        // When standing on a damaged system with no target and no path, the crewman keeps
        // repairing. startRepairing is reissued only when the state differs.
        if (ship.tile.system != null && ship.tile.system.isDamaged() &&
                (getTarget() == null || m == null) &&
                (getPath() == null || getPath().isEmpty())) {
            // Keep repairing without doing the pathing thing
            if (ship.state != AiState.REPAIRING) {
                ship.stopAi();
                ship.startRepairing();
            }
            return true;
        }
        if (super.isSatisfied()) {
            return true; // pathing to position; task in progress
        }
        return sendPathToShip();
    }

    /**
     * Clears the current path, then finds the shortest path to a damaged
     * system or a tile needing repair on the current ship if the crew may
     * use it, or else on the nearest alternative ship.
     */
    private boolean sendPathToShip() {
        clearPath();
        if (ship == null) {
            return false; // no ship; skip processing
        }
        Sector s = ship.world;
        Tile t = ship.tile;
        if (s == null || t == null) {
            return false; // nowhere to run
        }
        // This uses isCrewOrOwner, a different test from the isCrewAllowed check in isSatisfied.
        Ship u = t.getShip();
        if (u == null || !u.isCrewOrOwner(ship.name)) {
            u = findNearestPlanet();
            if (u == null) {
                return false;
            }
        }
        // Systems are searched first, then tiles. A tile path replaces a system path only if it is
        // strictly shorter.
        ArrayList<ShipSystem> aped =
                u.getActivatableSystems();
        List repairmen = new ArrayList();
        // With no activatable systems the list stays empty, so isTileRepairable sees no other
        // claims.
        if (!aped.isEmpty() && u != null) {
            repairmen = s.getEntitiesIn(u);
        }
        repairTarget = null;
        for (ShipSystem p : aped) {
            // isSystemClaimed returns true when the system is free to target.
            if (!isSystemClaimed(p, repairmen)) {
                continue;
            }
            // claimed systems are free to target; move there
            Tile n = s.getTileAt(u.getSystemCenterAt(p, false));
            if (n == null) {
                continue; // cant get there
            }
            ArrayList path = new PathRequest(s, ship, t, n,
                    n.getCenter(), false).computePath();
            if (path == null) {
                continue; // no path
            }
            if (getPath() == null || getPath().isEmpty() ||
                    getPath().size() > path.size()) {
                repairTarget = p;
                followPath(path);
            }
        }
        for (int i = 0; i < u.cells.length; i++) {
            for (int j = 0; j < u.cells[0].length; j++) {
                Tile n = u.cells[i][j];
                if (!isTileRepairable(n, repairmen, u)) {
                    continue;
                }
                // repairable tile is free to target; move there
                ArrayList path = new PathRequest(s, ship, t, n,
                        n.getCenter(), false).computePath();
                if (path == null) {
                    continue;
                }
                if (path != null && (getPath() == null ||
                        getPath().isEmpty() || getPath().size() >
                        path.size())) {
                    followPath(path);
                    // A tile path replaces any system choice, so repairTarget is cleared.
                    repairTarget = null;
                }
            }
        }
        // we're working away on the path; check if it is empty
        return !getPath().isEmpty();
    }

    /**
     * Returns true if the given tile needs repair, and not already claimed
     * by another repairman as a target. Also returns
     * false if the tile is not repairable.
     */
    private boolean isTileRepairable(Tile t, List<Crewman> repairmen, Ship ship) {
        if (!t.needsRepair()) {
            return false; // can't take a non-broken tile
        }
        for (Crewman cr : repairmen) {
            if (cr == this.ship || cr.isInactive() || !(cr instanceof Mob)) {
                continue;
            }
            // check for path goals
            for (NpcBehavior ai : cr.findAisByType(AiType.NPC_REPAIRMAN)) {
                if (!(ai instanceof RepairmanNpc)) {
                    continue;
                }
                RepairmanNpc frm = ((RepairmanNpc) ai);
                if (frm.ship != null && frm.getPath() != null &&
                        !frm.getPath().isEmpty()) {
                    Point p = frm.getPath().get(frm.getPath().size() - 1);
                    if (p.x == t.x && p.y == t.y) {
                        return false; // tile is already claimed
                    }
                }
            }
        }
        // no one is there; claim the tile
        return true;
    }

    /**
     * Returns true if the given system can be repaired, is not being
     * repaired by another repairman and is not already the target of
     * two other repairmen.
     */
    private boolean isSystemClaimed(ShipSystem p, List<Crewman> repairmen) {
        if (p.repairRate <= 0) {
            return false; // this room cannot be fixed
        }
        // At most two other repairmen may head to one system. The cap is checked at the start of
        // each pass and again after the loop.
        int maxRepairers = 2, numRepairers = 0;
        for (Crewman cr : repairmen) {
            if (numRepairers >= maxRepairers) {
                // too many being sent already
                return false;
            }
            if (cr == this.ship || cr.isInactive() || !(cr instanceof Mob)) {
                continue;
            }
            // check for systems the repairman is comming for
            for (NpcBehavior ai : cr.findAisByType(AiType.NPC_REPAIRMAN)) {
                if (!(ai instanceof RepairmanNpc)) {
                    continue;
                }
                // A crewman whose getTileRace() is this system blocks it outright.
                if (cr.getTileRace() == p) {
                    // repairman is repairing it
                    return false;
                }
                RepairmanNpc frm = ((RepairmanNpc) ai);
                if (frm.repairTarget != null &&
                        frm.repairTarget == p) {
                    numRepairers++;
                    // break counts each crewman at most once.
                    break;
                }
            }
        }
        return numRepairers < maxRepairers;
    }
}
