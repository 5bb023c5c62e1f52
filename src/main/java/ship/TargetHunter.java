/*
 * Shooter behavior that adds, after the base targets, uncloaked ships in the controller's list
 * that either have the configured hull type or carry a crewman whose race equals it.
 */
package ship;

import java.util.List;

public class TargetHunter
extends EnemyShooter {
    public ShipStats target;

    public TargetHunter() {
        // Passes true to the base constructor.
        super(true);
        this.aiType = AiType.RACE_HUNTER;
    }

    @Override
    protected void collectTargets() {
        super.collectTargets();
        if (this.ship.controller == null) {
            return;
        }
        List<Ship> ships = this.ship.controller.ships;
        for (int i = ships.size() - 1; i >= 0; --i) {
            Ship o = ships.get(i);
            // && binds before ||, so a ship is skipped when cloaked, or when its hull type differs
            // and it carries no matching crew; the crew lookup runs only when the hull type
            // differs.
            if (o.cloaking || o.hullType != this.target && !this.hasTargetCrew(o)) continue;
            this.addTarget(o);
        }
    }

    private boolean hasTargetCrew(Ship o) {
        // A ship with no controller has no crew to check and yields false.
        if (o.controller != null) {
            for (Crewman crewman : o.controller.getCrew(o)) {
                if (crewman.getRace() != this.target) continue;
                return true;
            }
        }
        return false;
    }

    @Override
    public String serialize() {
        // An unset target is written as TARGET=null;.
        return super.serialize() + "TARGET=" + this.target + ";";
    }

    @Override
    public void setParameter(String key, String value) {
        if (key.equalsIgnoreCase("TARGET")) {
            this.target = tk.renvivex.spaceteamserver.DataFiles.parseRace(value);
        } else {
            super.setParameter(key, value);
        }
    }

    @Override
    public void copyTo(ShipBehavior f) {
        super.copyTo(f);
        ((TargetHunter)f).target = this.target;
    }
}
