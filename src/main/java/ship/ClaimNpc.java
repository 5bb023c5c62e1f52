/*
 * Lets an NPC take over the ship it stands on. Each tick, canRun requires a ship outside a safe
 * zone with no entities reported on it. It walks the owner to the ship's piloting system along the
 * inherited path. Once the owner is in a room on a usable piloting tile, it holds still while a
 * tick counter climbs. When the counter reaches the pilot's hackWalls times 60 seconds of ticks,
 * sendClaim rebuilds the crew, sets a fixed owner name, swaps in default AIs and runs the
 * configured claim events.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import tk.renvivex.spaceteamserver.GameConfig;

public class ClaimNpc extends PathingBehavior {
    /**
     * Ticks spent at the pilot. It grows only inside sendClaim and is set back to zero whenever
     * the owner is not on a usable piloting tile, so an interrupted claim starts over.
     */
    private int cooldown;

    /**
     * Event names from on_claim_event parameters. They run in order after a claim and are written
     * back by serialize.
     */
    private List<String> claimEvents = new ArrayList<>();

    public ClaimNpc() {
        aiType = AiType2.NPC_CLAIMER;
    }

    @Override
    public boolean canRun() {
        if (owner == null) {
            return false;
        }
        Sector3 map = owner.map;
        Cell tile = owner.currentTile;
        if (map == null || tile == null) {
            return false;
        }
        Ship2 ship = owner.currentTile.getOwner();
        if (ship == null || ship.safeZone) {
            return false;
        }

        // A finished path is dropped so the next route to the pilot is planned fresh.
        if (finished) {
            clearTarget();
            reset();
            finished = false;
        }

        // Any entity the map reports on this ship blocks the claim for this tick.
        List<Crewman2> enemies = map.getEntitiesOnShip(ship);
        if (!enemies.isEmpty()) {
            return false;
        }

        ShipSystem2 pilot = tile.ship;
        if (pilot != null && pilot instanceof PilotingSystem2 && !pilot.unhackable && !pilot.destroyed && !pilot.hasPendingCharge()
                && owner.isInsideRoom() && !((PilotingSystem2)pilot).noTakeover) {
            owner.stopMoving();
            owner.startUsingSystem();
            sendClaim(map, ship, pilot);
            owner.aiEnabled = true;
            return true;
        } else {
            cooldown = 0;
        }

        // When the inherited path step does nothing, a route to the pilot is planned. The return
        // value then only says whether there is a path to follow.
        if (!super.canRun()) {
            goToPilot(map, ship);
        }

        return !getPath().isEmpty();
    }

    private void sendClaim(Sector3 map, Ship2 ship, ShipSystem2 pilot) {
        // The wait is hackWalls times 60 seconds of ticks. For example, hackWalls 2 at 20 ticks
        // per second needs 2400 calls before the claim goes through.
        if (cooldown < pilot.hackWalls * GameConfig.ticksPerSecond * 60) {
            cooldown++;
            return;
        }

        List<Crewman2> enemies = map.getEntitiesIn(ship);
        ArrayList<String> keepers = new ArrayList<>();
        for (Crewman2 enemy : enemies) {
            // Entities that are not yet crew and are not players are added as crew of the claimed
            // ship.
            if (!ship.hasCrewMember(enemy.crewName) && !(enemy instanceof PlayerShip)) {
                keepers.add(enemy.crewName);
            }
        }

        // The crew is rebuilt from scratch in this order: kept entities, then the claimer, then
        // the fixed owner name, which also becomes the ship's owner.
        ship.clearCrew();
        for (String keeper : keepers) {
            ship.addCrew(keeper);
        }
        ship.addCrew(owner.crewName);
        ship.addCrew("PIR@TE_#WNER&%");
        ship.setOwner("PIR@TE_#WNER&%");
        ship.stopNonPermanentAis();
        // the claimed ship flies on with its default AIs
        ship.addAi(GameConfig.createAi(AiType2.LIFE_SUPPORT));
        ship.addAi(GameConfig.createAi(AiType2.EXPLORER));
        ship.addAi(GameConfig.createAi(AiType2.SENTRY));
        ship.addAi(GameConfig.createAi(AiType2.EVADER));
        GameConfig.runEvents(ship, claimEvents, false);
    }

    private void goToPilot(Sector3 map, Ship2 ship) {
        ShipSystem2 pilot = ship.findSystemOfType(SystemType.PILOTING);
        if (pilot == null || !(pilot instanceof PilotingSystem2)) {
            return;
        }
        // Pilots that canRun would refuse are skipped, so the NPC does not walk to a system it
        // cannot claim.
        if (pilot.unhackable || ((PilotingSystem2) pilot).noTakeover) {
            return;
        }
        Cell target = map.getTileAt(ship.getSystemWorldPosition(pilot, false));
        if (target == null) {
            return;
        }
        setPath(new PathTask(map, owner, owner.currentTile, target, null, false).computePath());
    }

    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("on_claim_event")) {
            claimEvents.add(value);
        } else {
            super.setParameter(name, value);
        }
    }

    @Override
    public void copyTo(AiRule ai) {
        super.copyTo(ai);
        ((ClaimNpc)ai).claimEvents.addAll(claimEvents);
    }

    @Override
    public String serialize() {
        return super.serialize() + claimEventsText();
    }

    private String claimEventsText() {
        String log = "";
        // Each event becomes one on_claim_event=name; pair, the same key setParameter reads, so
        // the text parses back to the same list.
        for (String claimEvent : claimEvents) {
            log += "on_claim_event=" + claimEvent + ";";
        }
        return log;
    }
}
