/*
 * Keeps an NPC alive by walking it to oxygen or medical systems. Oxygen mode starts when an
 * unpowered tile leaves oxygen below oxygenThreshold of the maximum, or when in hyperspace it is
 * below shipLifeRatio. Heal mode uses the matching health tests. Each mode persists across ticks
 * until the stat is full, and oxygen comes first, because its branch always returns. In a mode,
 * the NPC idles on a charged, intact system of the right category, or follows its path, or plans
 * the shortest path to such a system.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;

public class LifeSupportNpc2 extends PathingBehavior {
    /**
     * Text forms of the percentages, kept so serialize writes back exactly what was configured.
     */
    private String healPercentText = "25";
    private String oxygenPercentText = "25";
    private double healThreshold = 0.25;
    private double oxygenThreshold = 0.25;
    /**
     * Share of maximum oxygen or health kept while on a HyperspaceLevel map. No parameter sets it.
     */
    private double shipLifeRatio = 0.8;

    private boolean oxygenMode;
    private boolean healMode;


    public LifeSupportNpc2() {
        aiType = AiType2.NPC_LIFESUPPORT;
    }

    @Override
    public boolean canRun() {
        if (owner == null || owner.currentTile == null) {
            return false;
        }

        if (finished) {
            clearTarget();
            reset();
            finished = false;
        }

        // A mode ends only at the full stat, so refilling does not stop as soon as the threshold
        // is crossed.
        if (oxygenMode && owner.oxygen >= owner.getStats().oxygen) {
            oxygenMode = false;
        }

        if (healMode && owner.hitPoints >= owner.getStats().health) {
            healMode = false;
        }

        if (getTarget() != null) {
            Cell target = owner.map.getTileAt(getTarget());
            if (target == null || target.getOwner() == null || !target.getOwner().isCrewAllowed(owner.crewName)) {
                abort();
            }
        }

        ShipSystem2 currentModule = owner.currentTile.ship;
        // Example with maximum oxygen 100 and threshold 0.25: an unpowered tile triggers below 25,
        // while in hyperspace any value below 80 triggers, powered or not.
        if (oxygenMode || (!owner.currentTile.hasEnoughEnergy() && owner.oxygen < owner.getStats().oxygen * oxygenThreshold) ||
                ((owner.map instanceof HyperspaceLevel) && owner.oxygen < owner.getStats().oxygen * shipLifeRatio)) {
            oxygenMode = true;
            if (currentModule != null && currentModule.category == SystemType.OXYGEN && !currentModule.destroyed && currentModule.charged) {
                Cell target = owner.map.getTileAt(getTarget());
                // On a suitable system the NPC stops, unless its path target is another tile of
                // this same system; then it keeps walking there.
                if (target == null || target.ship != owner.currentTile.ship) {
                    owner.stopWork();
                    owner.setIdle();
                    return true;
                }
            }

            if (super.canRun()) {
                return true;
            }

            return seekOxygen();
        }

        if (!(healMode) && !(needsHealing())) {
            return false;
        }
        healMode = true;

        if (currentModule != null && currentModule.category == SystemType.MEDICAL && !currentModule.destroyed && currentModule.charged) {
            Cell target = owner.map.getTileAt(getTarget());
            if (target == null || target.ship != owner.currentTile.ship) {
                owner.stopWork();
                owner.setIdle();
                return true;
            }
        }

        if (super.canRun()) {
            return true;
        }

        return seekMedical();
    }

    private boolean needsHealing() {
        // && binds tighter than ||, so this is true below healThreshold anywhere, or below
        // shipLifeRatio in hyperspace. With maximum health 200 and the defaults, that is below 50
        // anywhere or below 160 in hyperspace.
        return owner.hitPoints < owner.getStats().health * healThreshold || owner.hitPoints < owner.getStats().health *
                shipLifeRatio && owner.map instanceof HyperspaceLevel;
    }

    private boolean seekOxygen() {
        return moveToModule(SystemType.OXYGEN);
    }

    private boolean seekMedical() {
        return moveToModule(SystemType.MEDICAL);
    }

    private boolean moveToModule(SystemType type) {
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
        // A ship that does not allow the owner or lacks the needed system kind is replaced by the
        // one findNearestBody returns.
        if (ship == null || !ship.isCrewAllowed(owner.crewName) ||
                (type == SystemType.OXYGEN && !ship.hasOxygen) ||
                (type == SystemType.MEDICAL && !ship.hasMedical)) {
            ship = findNearestBody();
            if (ship == null) {
                return false;
            }
        }

        // Uncharged systems are skipped. Of the rest, the shortest path to a random point of each
        // system's centre tile wins.
        for (ShipSystem2 system : ship.getActiveSystemsOfType(type)) {
            if (!system.charged) {
                continue;
            }

            Cell target = map.getTileAt(ship.getSystemCenter(system));
            if (target == null) {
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
        return !getPath().isEmpty();
    }

    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("heal_at_percent")) {
            this.healPercentText = value;
            // Double.parseDouble throws on text that is not a number. For example, 50 becomes 0.5.
            healThreshold = Double.parseDouble(value) / 100.0;
        } else if (name.equalsIgnoreCase("oxygen_at_percent")) {
            this.oxygenPercentText = value;
            oxygenThreshold = Double.parseDouble(value) / 100.0;
        } else {
            super.setParameter(name, value);
        }
    }

    @Override
    public void copyTo(AiRule ai) {
        super.copyTo(ai);
        ((LifeSupportNpc2)ai).healThreshold = healThreshold;
        ((LifeSupportNpc2)ai).healPercentText = healPercentText;
        ((LifeSupportNpc2)ai).oxygenThreshold = oxygenThreshold;
        ((LifeSupportNpc2)ai).oxygenPercentText = oxygenPercentText;
    }

    @Override
    public String serialize() {
        return super.serialize() + "heal_at_percent=" + healPercentText + ";oxygen_at_percent=" + oxygenPercentText + ";";
    }
}
