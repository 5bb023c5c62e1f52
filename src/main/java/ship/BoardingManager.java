/*
 * Runs a boarding AI for a faction ship. Each call to isSatisfied recharges the ship's teleport
 * systems and rebuilds the boarders list from crew mobs that carry NPC_BOARDER AI. If any boarder
 * needs rescue, it beams those boarders back; otherwise it selects a target or sends the boarders
 * there. The boarders list is shared state that initEnemies must refill before regenerate,
 * moveBoardersTo or teleportBoarders read it. Names in the ship's attackers set, minus its own
 * name, are passed to addAllies on every call.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import tk.renvivex.spaceteamserver.Vector2D;

public class BoardingManager extends FactionShip {

    /**
     * Cleared and refilled on every isSatisfied call, so it only holds mobs that are on the crew
     * list this tick.
     */
    private final List<Mob> boarders = new ArrayList<Mob>();

    public BoardingManager() {
        aiType = AiType.BOARDING_MANAGER;
    }

    /**
     * A cloaked ship is accepted without any ally check; otherwise the ship is rejected when its
     * owner, its name or any crew name is an ally. The loop walks a copy of the crew list rather
     * than ship.crew itself.
     */
    @Override
    protected boolean isValidTarget(Ship ship) {
        if (ship.cloaking) return true;

        //  ---  is the target an allied faction?  ---
        if (isAlly(ship.owner)) return false;
        if (isAlly(ship.name)) return false;
        if (ship.crew.size() > 0) {
            List<String> clist = new ArrayList<String>();
            clist.addAll(ship.crew);
            for (String cname : clist){
                if (isAlly(cname)) return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSatisfied() {
        // Every path returns false; the work is done through side effects.
        if (ship == null || !isEnabled()) return false;

        updateAllies();
        ArrayList<ShipSystem> occ = ship.getSystemsOfType(ModuleKind.TELEPORT);
        //  ---  identify all of our boarders  ---
        initEnemies();
        // Recharging happens before the early return, so teleporters gain charge even when there
        // are no boarders.
        regenerate(occ);

        if (boarders.isEmpty() || occ.isEmpty()) return false;  //  no boarders or no teleporters

        //  ---  beam back boarders that are badly hurt or low on oxygen  ---
        if (!moveBoardersTo(occ)) {
            // A new target is chosen when there is no attack name, no attack target, or isSettled
            // reports the current target as settled.
            if (!hasAttackName() || !hasAttackTarget() || isSettled(getTarget())) {
                selectTarget();
            } else {
                teleportBoarders();
            }
        }
        return false;
    }

    /**
     * Adds one unit of charge per call to each listed system that is below maxCharge.
     */
    private void regenerate(final ArrayList<ShipSystem> boarderGen) {
        for (ShipSystem occBay : boarderGen){
            if (occBay.charge < occBay.maxCharge) {
                occBay.charge += 1;
            }
        }
    }

    /**
     * Only mobs that controller.getMob resolves and that carry NPC_BOARDER AI are kept; other crew
     * names are ignored.
     */
    private void initEnemies() {
        boarders.clear();

        List<String> cnames = new ArrayList<String>();
        cnames.addAll(ship.crew);
        for (String cname : cnames) {
            Mob mob = ship.controller.getMob(cname);
            if (mob != null && mob.hasAiOfType(AiType.NPC_BOARDER)) {
                boarders.add(mob);
            }
        }
    }

    /**
     * Waits until every boarder is settled, then picks one random open cell on the target ship, so
     * every beam fired in the loop aims at the same cell.
     */
    private void teleportBoarders() {
        Ship target = ship.controller.getShipByName(getTargetName());
        if (target == null || !allBoardersSettled()) return;

        Tile goTile = target.pickRandomOpenCell();

        //  ---  teleport all boarders  ---
        for (Mob mob : boarders) {
            Tile mobTile = mob.tile;
            if (mob.isInactive() || mobTile == null) continue;
            // Boarders that are already aboard another ship are left where they are.
            if (mobTile.getShip() != ship) continue;
            ShipSystem sys = mobTile.system;
            // A beam fires only from a boarder standing in a teleport system whose energy is full.
            if (sys.type != ModuleKind.TELEPORT || !sys.energyFull || goTile == null) continue;

            Vector2D target2 = goTile.getPosition();
            ship.controller.fireBeam(null, ship, (Beam)sys, target2, false, true);
        }
    }

    /**
     * Returns true for an empty boarders list.
     */
    private boolean allBoardersSettled() {
        for (Mob mob : boarders) {
            if (!isSettled(mob)) return false;
        }
        return true;
    }

    /**
     * A mob with no tile, or one off this ship, counts as settled. On this ship it is settled only
     * when standing in a teleport system at full health and full oxygen. For example, health 90 of
     * 100 on a teleporter is not settled, so teleportBoarders keeps waiting.
     */
    private boolean isSettled(final Mob mob) {
        final Tile mobTile = mob.tile;
        if (mobTile == null || mobTile.getShip() != ship) return true;
        if (mobTile.system != null && mobTile.system.type == ModuleKind.TELEPORT &&
                mob.health >= mob.getStats().maxHealth && mob.oxygenLevel >= mob.getStats().maxOxygen) return true;

        return false;
    }

    /**
     * Counts boarders that need rescue per tile and beams back the tile with the most of them
     * using the first charged teleporter. Each further charged, enabled teleporter takes another
     * remaining tile.
     */
    private boolean moveBoardersTo(final ArrayList<ShipSystem> occ) {
        boolean result = false;

        //  ---  count badly hurt or suffocating boarders by tile  ---
        Map<Tile, Integer> obts = new HashMap<Tile, Integer>();
        for (Mob mob : this.boarders) {
            if (mob.isInactive()) continue;
            Tile tile = mob.tile;
            // A mob qualifies when it is on another ship with health under a third of max, or
            // anywhere with oxygen under a tenth of max. With maxHealth 100, 100/3 is 33, so
            // health 32 qualifies and 33 does not. A mob with no tile but low oxygen is counted
            // under a null key, which HashMap accepts.
            if ((tile != null && tile.getShip() != ship && mob.health < mob.getStats().maxHealth / 3) ||
                    (mob.oxygenLevel < mob.getStats().maxOxygen / 10)) {
                obts.put(tile, 1 + obts.getOrDefault(tile, 0));
            }
        }

        Tile chosenTile = null;
        int chosenOccs = 0;
        for (Map.Entry<Tile, Integer> entry : obts.entrySet()) {
            // Because the comparison is >=, ties go to whichever entry HashMap iteration reaches
            // last, and that order is unspecified.
            if (entry.getValue() >= chosenOccs){
                chosenOccs = entry.getValue();
                chosenTile = entry.getKey();
            }
        }
        if (chosenTile != null) {
            obts.remove(chosenTile);
            // The result is true even when no teleporter is charged and nothing is beamed.
            result = true;

            for (ShipSystem occBay : occ){
                if (occBay.disabled) continue;
                if (occBay.energyFull){
                    //  ---  beam friendly boarders from this tile  ---
                    ship.controller.beamBack(ship, (Beam)occBay, chosenTile, null);

                    //  ---  select a new source of boarders  ---
                    if (!obts.isEmpty()) {
                        Iterator<Tile> iter = obts.keySet().iterator();
                        if (iter.hasNext()) {
                            chosenTile = iter.next();
                            obts.remove(chosenTile);
                        }
                    }

                    if (chosenTile == null && obts.isEmpty()) break;
                }
            }
        }
        return result;
    }

    /**
     * Refreshes allies from this ship's own attackers set.
     */
    protected void updateAllies() {
        final Ship target = ship;
        updateGroupOf(target);
    }

    /**
     * Copies the attackers into a new set so that removing the ship's own name leaves
     * target.attackers unchanged.
     */
    protected void updateGroupOf(final Ship target) {
        if (!target.attackers.isEmpty()) {
            Set<String> censored = new HashSet<String>();
            censored.addAll(target.attackers);
            censored.remove(target.name);   //  the ship itself is left out
            addAllies(censored);
        }
    }
}
