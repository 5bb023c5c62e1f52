package ship;

import java.util.ArrayList;

/**
 * Sends the crewman to a charged oxygen system when oxygen is low, and to a medical system when
 * health is low.
 */
public class LifeSupportNpc extends NavigatingNpc {

    /**
     * The raw text is kept next to the parsed threshold so that serialize writes back exactly what
     * was set.
     */
    private String healPercentText = "25";
    
    private String oxygenPercentText = "25";
    
    /* Ratio of health value to state data for the corresponding value
       that is required before a crewman will take measures to restore it.
    */
    private double healThreshold = .25;
    
    /* Oxygen ratio threshold, and the stricter ratio used for both oxygen
       and health while in a remote sector
    */
    private double oxygenThreshold = .25, oxygenShipRatio = .80;
    
    /**
     * These are latches. Once set, they hold until oxygen or health reaches the race maximum, not
     * just the threshold.
     */
    private boolean oxygenLow, healing;

    public LifeSupportNpc() {
        super();
        aiType = AiType.NPC_LIFESUPPORT;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || ship.tile == null) {
            return false; // do nothing for bad states
        }
        if (needsInit) {
            clearTarget();
            clearPath();
            needsInit = false;
        }
        // Latches clear only at the full value, so the crewman stays until it is topped up.
        if (oxygenLow && ship.oxygenLevel >= ship.getRace().maxOxygen) {
            oxygenLow = false;
        }
        if (healing && ship.health >= ship.getRace().maxHealth) {
            healing = false;
        }
        Tile m;
        if (getTarget() != null) {
            m = ship.world.getTileAt(getTarget());
            if (m == null || m.getShip() == null || !m.getShip().isCrewAllowed(ship.name)) {
                abortPath();
            }
        }
        // Oxygen counts as enough when it is not latched low, when the tile has oxygen or the
        // level is at least oxygenThreshold of max, and, in a RemoteSector, when the level is at
        // least oxygenShipRatio of max. With maxOxygen 100 and the defaults, that is 25 normally
        // and 80 remotely.
        ShipSystem system = ship.tile.system;
        // With enough oxygen, look after health; otherwise get oxygen
        if (!oxygenLow && (ship.tile.hasOxygen()
                || !(ship.oxygenLevel < ship.getRace().maxOxygen * oxygenThreshold))
                && (!(ship.world instanceof RemoteSector)
                || !(ship.oxygenLevel < ship.getRace().maxOxygen * oxygenShipRatio))) {
            // This sendPathToShip is only a health test. If the crewman is not healing and is not
            // at risk, the behaviour yields.
            if (!healing && !sendPathToShip()) {
                return false;
            }
            healing = true;
            // The crewman stays idle on a working, charged medical tile unless its target lies on
            // a tile of that same system.
            if (system != null && system.type == ModuleKind.MEDICAL
                    && !system.disabled && system.energyFull) {
                m = ship.world.getTileAt(getTarget());
                if (m == null || m.system != ship.tile.system) {
                    ship.stopAi();
                    ship.becomeIdle();
                    return true; // stay alive!
                }
            }
            if (super.isSatisfied()) {
                return true; // pathing to target
            }
            // Find a healing therapy pod
            return findMedical();
        } else {
            // Falling through sets the oxygen latch, and the rest of the method looks for oxygen.
            oxygenLow = true;
        }
        if (system != null && system.type == ModuleKind.OXYGEN
                && !system.disabled && system.energyFull) {
            m = ship.world.getTileAt(getTarget());
            if (m == null || m.system != ship.tile.system) {
                ship.stopAi();
                ship.becomeIdle();
                return true; // stay alive!
            }
        }
        if (super.isSatisfied()) {
            return true; // pathing to target
        }
        return findOxygen();
    }

    private boolean sendPathToShip() {
        // && binds tighter than ||, so the 80% ratio applies only in a RemoteSector. With
        // maxHealth 100, help is needed below 25, or below 80 when remote.
        if (ship.health < ship.getRace().maxHealth * healThreshold ||
                ship.health < ship.getRace().maxHealth * oxygenShipRatio &&
                ship.world instanceof RemoteSector) {
            return true; // needs medical help
        } else {
            return false; // not at risk of dying
        }
    }

    /**
     * Clears the current path, then finds a path to a usable and fully
     * charged oxygen system.
     */
    private boolean findOxygen() {
        return findSystemTarget(ModuleKind.OXYGEN);
    }

    /**
     * Clears the current path, then finds a path to a usable and fully
     * charged therapy pod.
     */
    private boolean findMedical() {
        return findSystemTarget(ModuleKind.MEDICAL);
    }

    private boolean findSystemTarget(ModuleKind kind) {
        clearPath();
        if (ship == null) {
            return false; // no ship; skip processing
        }
        Sector s = ship.world;
        Tile t = ship.tile;
        if (s == null || t == null) {
            return false; // nowhere to run
        }
        Ship u;
        // The current ship is used only if it allows the crewman and has the wanted kind of
        // system. Otherwise the nearest alternative is used.
        if ((ship.tile.getShip() != null
                && ship.tile.getShip().isCrewAllowed(ship.name)) &&
                !(kind == ModuleKind.OXYGEN && !ship.tile.getShip().hasOxygen) &&
                !(kind == ModuleKind.MEDICAL && !ship.tile.getShip().hasMedical)) {
            // my ship or one I can rest on
            u = ship.tile.getShip();
        } else {
            // nearest alternative
            u = findNearestPlanet();
            if (u == null) {
                return false;
            }
        }
        for (ShipSystem p : u.getWorkingSystemsOfType(kind)) {
            if (!p.energyFull) {
                continue; // not charged
            }
            Tile n = s.getTileAt(u.getSystemCenter(p));
            if (n == null) {
                continue; // no tile at the system center
            }
            ArrayList path = new PathRequest(s, ship, t, n,
                    n.getCenter(), false).computePath();
            if (path == null) {
                continue; // no path available
            }
            // The shortest path wins, and on equal lengths the first system is kept.
            if (getPath().isEmpty() || getPath().size() > path.size()) {
                followPath(path);
            }
        }
        // we're working away on the path; check if it is empty
        return !getPath().isEmpty();
    }
    
    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("heal_at_percent")) {
            healPercentText = value;
            // The percentage is divided by 100, so "40" gives 0.40. Non-numeric text throws
            // NumberFormatException to the caller after the text field has been set.
            healThreshold = Double.parseDouble(value) / 100.;
        }else if (name.equalsIgnoreCase("oxygen_at_percent")) {
            oxygenPercentText = value;
            oxygenThreshold = Double.parseDouble(value) / 100.;
        } else {
            super.setParameter(name, value);
        }
    }
    
    @Override
    public void copyInto(NpcBehavior copy) {
        // oxygenShipRatio is not copied. No parameter sets it, so it keeps 0.80.
        super.copyInto(copy);
        ((LifeSupportNpc) copy).healThreshold = healThreshold;
        ((LifeSupportNpc) copy).healPercentText = healPercentText;
        ((LifeSupportNpc) copy).oxygenThreshold = oxygenThreshold;
        ((LifeSupportNpc) copy).oxygenPercentText = oxygenPercentText;
    }
    
    @Override
    public String serialize() {
        // The keys match the names setParameter accepts.
        return super.serialize() +
                "heal_at_percent=" + healPercentText + ";" +
                "oxygen_at_percent=" + oxygenPercentText + ";";
    }
}
