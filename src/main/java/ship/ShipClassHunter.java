/*
 * Shooter behavior that adds, after the base targets, every uncloaked ship in the controller's
 * list whose hull class matches a configured class.
 */
package ship;

import java.util.List;

public class ShipClassHunter
extends EnemyShooter {
    public ShipClass targetClass;

    public ShipClassHunter() {
        // Passes true to the base constructor.
        super(true);
        this.aiType = AiType.SHIP_CLASS_HUNTER;
    }

    @Override
    protected void collectTargets() {
        super.collectTargets();
        // Without a controller only the base targets are kept.
        if (this.ship.controller == null) {
            return;
        }
        List<Ship> ships = this.ship.controller.ships;
        for (int i = ships.size() - 1; i >= 0; --i) {
            Ship o = ships.get(i);
            if (o.cloaking || o.hullClass != this.targetClass) continue;
            this.addTarget(o);
        }
    }

    @Override
    public String serialize() {
        // An unset class is written as TARGET=null;.
        return super.serialize() + "TARGET=" + this.targetClass + ";";
    }

    @Override
    public void setParameter(String key, String value) {
        if (key.equalsIgnoreCase("TARGET")) {
            this.targetClass = tk.renvivex.spaceteamserver.DataFiles.parseShipClass(value);
        } else {
            super.setParameter(key, value);
        }
    }

    @Override
    public void copyTo(ShipBehavior f) {
        super.copyTo(f);
        ((ShipClassHunter)f).targetClass = this.targetClass;
    }
}
