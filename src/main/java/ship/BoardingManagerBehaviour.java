/*
 * Drives a ship's boarding parties on each call to canRun. It adds attacking ship ids to the
 * remembered names and rebuilds the list of crew with a boarder task. It then charges teleporters
 * and either recalls boarders in danger, picks a target, or sends boarders across. crewMembers is
 * shared state rebuilt on every call, so the helpers only see boarders found in that same call.
 * canRun always returns false, and all its effects are side effects on the ship and its sector.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import tk.renvivex.spaceteamserver.Vector2;

public class BoardingManagerBehaviour extends AbstractTargeter {
    /**
     * Refilled by createExcludedNames on each canRun; holds only mobs found in the sector that
     * carry an NPC_BOARDER task.
     */
    private final List<Npc> crewMembers = new ArrayList<>();

    public BoardingManagerBehaviour() {
        aiType = AiType2.BOARDING_MANAGER;
    }

    /**
     * Cloaked ships pass at once. Otherwise a ship fails when its owner name, its id, or any of
     * its crew names is remembered through isKnown. The crew list is copied first, so the loop
     * walks a snapshot.
     */
    @Override
    protected boolean isValidTarget(Ship2 target) {
        if (target.cloaked) {
            return true;
        }
        if (isKnown(target.ownerName)) {
            return false;
        }
        if (isKnown(target.id)) {
            return false;
        }
        if (target.crewNames.size() > 0) {
            List<String> crew = new ArrayList<>();
            crew.addAll(target.crewNames);
            for (String name : crew) {
                if (isKnown(name)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRun() {
        // Targets are collected and teleporters charged before the empty check, so teleporters
        // keep charging even with no boarders aboard.
        if (ship == null || !isDone()) {
            return false;
        }
        serializeId();
        ArrayList<ShipSystem2> teleporters = ship.getSystemsOfType(SystemType.TELEPORT);
        createExcludedNames();
        tickCooldowns(teleporters);
        if (crewMembers.isEmpty() || teleporters.isEmpty()) {
            return false;
        }
        // A recall ends the call, so targeting and teleporting wait until no boarder needs rescue.
        if (moveCrewToNearestRoom(teleporters)) {
            return false;
        }
        // A new target is picked when there is no target name or target, or when the ship from
        // findTarget passes isValidTarget; boarders are sent only in the remaining case.
        if (!hasTargetName() || !hasTarget() || isValidTarget(findTarget())) {
            pickNewTarget();
        } else {
            teleportCrew();
        }
        return false;
    }

    /**
     * Adds one charge per call below maxCharge, so a teleporter at 0 of 5 is full after five
     * calls.
     */
    private void tickCooldowns(ArrayList<ShipSystem2> teleporters) {
        for (ShipSystem2 system : teleporters) {
            if (system.charge >= system.maxCharge) {
                continue;
            }
            system.charge++;
        }
    }

    /**
     * Refills crewMembers: each crew name is looked up as a mob in the sector, and only mobs with
     * an NPC_BOARDER task are kept.
     */
    private void createExcludedNames() {
        crewMembers.clear();
        List<String> crew = new ArrayList<>();
        crew.addAll(ship.crewNames);
        for (String name : crew) {
            Npc npc = ship.sector.getMob(name);
            if (npc == null || !npc.hasTaskOfType(AiType2.NPC_BOARDER)) {
                continue;
            }
            crewMembers.add(npc);
        }
    }

    /**
     * Does nothing until every boarder aboard is in place. It then picks one random cell on the
     * ship whose id equals getName(), and each qualifying boarder gets its own random position
     * inside that cell.
     */
    private void teleportCrew() {
        Ship2 targetShip = ship.sector.getShipById(getName());
        if (targetShip == null) {
            return;
        }
        if (!allCrewInPlace()) {
            return;
        }
        Cell targetTile = targetShip.getRandomCell();
        for (Npc crew : crewMembers) {
            Cell crewTile = crew.currentTile;
            if (crew.isInactive() || crewTile == null) {
                continue;
            }
            // Boarders already off this ship, outside a teleporter room, or on an uncharged
            // teleporter are skipped.
            if (crewTile.getOwner() != ship) {
                continue;
            }
            ShipSystem2 source = crewTile.ship;
            if (source.category != SystemType.TELEPORT) {
                continue;
            }
            if (!source.charged) {
                continue;
            }
            if (targetTile == null) {
                continue;
            }
            Vector2 targetPosition = targetTile.getRandomPosition();
            // The teleporter under the boarder is the source; the cast assumes every TELEPORT
            // system is a Teleporter.
            ship.sector.sendCrewTo(null, ship, (Teleporter) source, targetPosition, false, true);
        }
    }

    private boolean allCrewInPlace() {
        for (Npc crew : crewMembers) {
            if (isCrewSafe(crew)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Boarders not aboard, including those with no tile, count as ready. Aboard, a boarder must
     * stand in a teleporter room with hit points and oxygen at the getStats maximums.
     */
    private boolean isCrewSafe(Npc crew) {
        Cell crewTile = crew.currentTile;
        if (crewTile != null && crewTile.getOwner() == ship) {
            if (crewTile.ship == null
                    || crewTile.ship.category != SystemType.TELEPORT
                    || crew.hitPoints < crew.getStats().health
                    || crew.oxygen < crew.getStats().oxygen) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true once any cell is chosen, even if no teleporter is charged, which still makes
     * canRun stop for this tick.
     */
    private boolean moveCrewToNearestRoom(ArrayList<ShipSystem2> teleporters) {
        boolean result = false;
        Map<Cell, Integer> targets = new HashMap<>();
        for (Npc crew : crewMembers) {
            if (crew.isInactive()) {
                continue;
            }
            Cell crewTile = crew.currentTile;
            // Precedence groups this as (on another ship and below a third of health) or (below a
            // tenth of oxygen), so low oxygen counts on any tile. With health 100, 32 hit points
            // qualify and 33 do not; with oxygen 100, 9 qualifies.
            if (crewTile != null
                    && crewTile.getOwner() != ship && crew.hitPoints < crew.getStats().health / 3
                    || crew.oxygen < crew.getStats().oxygen / 10) {
                targets.put(crewTile, 1 + targets.getOrDefault(crewTile, 0));
            }
        }
        // get the most wanted target if any
        Cell nextTarget = null;
        int maxRate = 0;
        for (Map.Entry<Cell, Integer> e : targets.entrySet()) {
            // With >= and maxRate starting at 0, any counted cell can win, and ties go to the
            // later entry in HashMap iteration order.
            if (e.getValue() >= maxRate) {
                maxRate = e.getValue();
                nextTarget = e.getKey();
            }
        }
        if (nextTarget == null) {
            return result;
        }
        // remove the entry from the map
        targets.remove(nextTarget);
        result = true;
        // move the crew to the selected cell
        for (ShipSystem2 system : teleporters) {
            if (system.destroyed || !system.charged) {
                continue;
            }
            ship.sector.recallCrewFrom(ship, (Teleporter) system, nextTarget, null);
            if (!targets.isEmpty()) {
                for (Cell t : targets.keySet()) {
                    nextTarget = t;
                    break;
                }
                targets.remove(nextTarget);
            }
            if (nextTarget == null && targets.isEmpty()) {
                return result;
            }
        }
        return result;
    }

    protected void serializeId() {
        collectTargets(ship);
    }

    /**
     * The set removes duplicates and this ship's own id. An empty attackingShipIds leaves the
     * remembered names unchanged.
     */
    protected void collectTargets(Ship2 owner) {
        if (owner.attackingShipIds.isEmpty()) {
            return;
        }
        HashSet<String> shipNames = new HashSet<>();
        shipNames.addAll(owner.attackingShipIds);
        shipNames.remove(owner.id);
        rememberNames(shipNames);
    }
}
