/*
 * Makes an NPC defend a ship whose crew or owner includes it. Each tick, markTargets refreshes the
 * owner's pendingTargets: it drops names that left the ship or are crew, and adds active boarders.
 * findTarget then puts the closest eligible intruder into target3 and reports whether one is
 * within reach and line of sight. If one is, the NPC stops, goes idle and drops its path.
 * Otherwise, with defense enabled, it replans toward where target3 is heading, trims off-ship
 * steps and lets the inherited path logic move it. target3 is public because other defenders'
 * canDefend reads it to limit how many chase one intruder.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import tk.renvivex.spaceteamserver.GameConfig;

public class DefenderNpc extends PathingBehavior {
    /**
     * The intruder this defender chases. findTarget sets it back to null before each search.
     */
    public Crewman2 target3;

    /**
     * canDefend refuses a target once more than this many other defenders chase it. With 1, one
     * other chaser is allowed and a second makes the target refused.
     */
    private static final int MAX_TARGETS = 1;

    public DefenderNpc() {
        aiType = AiType2.NPC_DEFENDER;
    }

    @Override
    public boolean canRun() {
        if (owner == null || owner.currentTile == null || owner.currentTile.getOwner() == null) {
            return false;
        }

        Sector3 map = owner.map;
        Cell tile = owner.currentTile;
        if (map == null || tile == null) {
            return false;
        }

        Ship2 ship = owner.currentTile.getOwner();
        if (ship == null) {
            ship = findNearestBody();
        } else if (!ship.isCrewOrOwner(owner.crewName)) {
            return false;
        }

        if (ship == null) {
            return false;
        }
        if (ship.safeZone) {
            return false;
        }

        if (finished) {
            finished = false;
        }

        // Targets are refreshed first so findTarget searches the current intruder list.
        markTargets(map, ship);

        // This test reads last tick's target3, because findTarget has not run yet. Unless the
        // jobController is ready, a previous target out of line of sight skips the search, and the
        // defender keeps chasing it instead of stopping.
        if ((owner.jobController.isReady() || !isTargetUnreachable(map)) &&
                findTarget(map, ship) && owner.isInsideRoom()) {
            //stop wandering.
            owner.stopWork();
            owner.setIdle();
            owner.aiEnabled = true;
            // target is in reach, drop the remaining path
            if (!getPath().isEmpty()) {
                abort();
            }
            return true;
        }

        // attackTarget replans every tick toward the target's destination, overwriting any earlier
        // path.
        if (target3 != null && GameConfig.isDefenseEnabled()) {
            attackTarget(map);
        }

        // Off-ship steps are trimmed before the inherited step runs. aiEnabled then mirrors
        // whether that step acted, which lets fireman and repairman tasks take over when it did
        // not.
        pruneInvalidPath(map);
        boolean acted = super.canRun();
        if (acted) {
            owner.aiEnabled = true;
        } else {
            owner.aiEnabled = false;
        }
        return acted;
    }

    private void pruneInvalidPath(Sector3 map) {
        //remove invalid tiles
        if (getPath() != null && !getPath().isEmpty()) {
            // Walks backwards so removing index i does not shift the indexes still to visit.
            for (int i = getPath().size() - 1; i >= 0; i--) {
                Point position = getPath().get(i);
                Cell tile = map.getTile(position.x, position.y);
                if (!tile.isShipCell()) {
                    getPath().remove(i);
                }
            }
        }

        // With no path left, a target tile that is missing or not a ship cell is abandoned.
        if ((getPath() == null || getPath().isEmpty()) && getTarget() != null) {
            Cell tile = map.getTileAt(getTarget());
            //if invalid tile.
            if (tile == null || !tile.isShipCell()) {
                abort();
            }
        }
    }

    private boolean isTargetUnreachable(Sector3 map) {
        return target3 != null && !GameConfig.hasLineOfSight(map, owner.position, target3.position);
    }

    private void attackTarget(Sector3 map) {
        // follow the target to the end of its own path
        PathingBehavior pathing = null;

        // A player's destination comes from its orders, and an NPC's from its active pathing task.
        // The last point of that path is used, or the target's current tile when there is none.
        if (target3 instanceof PlayerShip) {
            pathing = ((PlayerShip)target3).orders;
        } else if (target3 instanceof Npc && target3.activeTask instanceof PathingBehavior) {
            pathing = (PathingBehavior)target3.activeTask;
        }

        Cell toTile = null;
        if (pathing != null && pathing.getPath() != null && !pathing.getPath().isEmpty()) {
            Point position = pathing.getPath().get(pathing.getPath().size() - 1);
            toTile = map.getTile(position.x, position.y);
        } else {
            toTile = target3.currentTile;
        }

        if (toTile != null) {
            setPath(new PathTask(map, owner, owner.currentTile, toTile, null, false).computePath());
        }
    }

    private boolean findTarget(Sector3 map, Ship2 ship) {
        ArrayList<String> targets = new ArrayList<>();
        targets.addAll(owner.pendingTargets);
        target3 = null;
        double bestDistance = -1;

        // Reach is a square box, not a circle: both the x and y offsets must be under 48 times
        // range. For example, range 3 gives 144, so an offset of (100, 140) is in reach and (150,
        // 0) is not.
        double threshold = 48 * owner.jobController.range;

        // The loop returns on the first intruder in reach and sight. target3 is then the closest
        // among the intruders checked so far, not necessarily the closest overall.
        for (String target2 : targets) {
            Crewman2 intruder = map.findEntity(target2);
            if (intruder == null) {
                intruder = map.getPlayer(target2);
            }

            if (intruder == null || intruder.isInactive()) continue;

            double d = GameConfig.distance(owner.position, intruder.position);
            // bestDistance of -1 means no candidate yet. A candidate must stand on a ship cell and
            // pass the canDefend share limit.
            if (intruder.currentTile != null && intruder.currentTile.isShipCell() && ((bestDistance < 0 || d < bestDistance) &&
                    canDefend(intruder, map.getEntitiesOnShip(ship)))) {
                bestDistance = d;
                target3 = intruder;
            }

            if (threshold > Math.abs(owner.position.x - intruder.position.x) &&
                    threshold > Math.abs(owner.position.y - intruder.position.y) &&
                    GameConfig.hasLineOfSight(map, owner.position, intruder.position)) {
                return true;
            }
        }
        return false;
    }

    private void markTargets(Sector3 map, Ship2 ship) {
        // drop targets that left this ship or belong to its crew
        HashSet<String> targetSet = new HashSet<>();
        // Iterating a copy lets the loop remove names from pendingTargets safely.
        targetSet.addAll(owner.pendingTargets);

        for (String target : targetSet) {
            Crewman2 intruder = map.findEntity(target);
            if (intruder == null) {
                intruder = map.getPlayer(target);
            }

            // A name is kept only if its entity is on a cell of this ship and is neither crew nor
            // owner. Names whose entity cannot be found are also kept.
            if (intruder == null || (intruder.currentTile != null && intruder.currentTile.isShipCell() && intruder.currentTile.getOwner() == ship &&
                    !ship.isCrewOrOwner(intruder.crewName))) {
                continue;
            }
            owner.pendingTargets.remove(target);
        }

        List<Crewman2> intruders = map.getEntitiesIn(ship);
        // Active boarders are added by id on every tick.
        for (Crewman2 intruder : findBoardingShips(intruders, ship)) {
            if (intruder.isInactive()) continue;
            owner.addTarget(intruder.id);
        }
    }

    private List<Crewman2> findBoardingShips(List<Crewman2> intruders, Ship2 ship) {
        List<Crewman2> attackers = new ArrayList<>();
        for (Crewman2 intruder : intruders) {
            // An entity counts as a boarder only when it is on a ship cell, not allowed as crew,
            // and running at least one NPC_BOARDER task.
            if (intruder.currentTile == null || !intruder.currentTile.isShipCell() ||
                    ship.isCrewAllowed(intruder.crewName) ||
                    intruder.getTasksOfType(AiType2.NPC_BOARDER).isEmpty()) {
                continue;
            }
            attackers.add(intruder);
        }
        return attackers;
    }

    private boolean canDefend(Crewman2 target, List<Crewman2> shipCrew) {
        int count = 0;
        for (Crewman2 npc : shipCrew) {
            // Only other active Npc entities count, and only through their DefenderNpc tasks.
            if (npc != owner && !npc.isInactive() && (npc instanceof Npc)) {
                List<AiRule> ais = npc.getTasksOfType(AiType2.NPC_DEFENDER);
                for (AiRule ai : ais) {
                    if (ai instanceof DefenderNpc) {
                        DefenderNpc defender = (DefenderNpc) ai;
                        if (defender.target3 == target) {
                            count++;
                            if (count > MAX_TARGETS) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
}
