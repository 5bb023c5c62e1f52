/*
 * Targets ships that have fired projectiles in the sector. After the base collection, each
 * projectile's source ship is remembered unless it is this ship, is in a safe zone, or has its own
 * peace keeper.
 */
package ship;

import java.util.List;

public class PeaceKeeperBehaviour extends TargetedOrder {
    
    public PeaceKeeperBehaviour() {
        super(true);
        aiType = AiType2.PEACE_KEEPER;
    }

    @Override
    protected void serializeId() {
        super.serializeId();
        if (ship.sector == null) {
            return;
        }
        List<ItemDefinition> entities = ship.sector.entities.projectiles;
        for (int j = entities.size() - 1; j >= 0; j--) {
            ItemDefinition entity = entities.get(j);
            // A projectile without a template has no source ship to read, so it is skipped.
            if (entity.template == null){
                continue;
            }
            Ship2 otherShip = entity.template.ship;
            if (otherShip != ship && !otherShip.safeZone) {
                 if (otherShip.hasPeaceKeeper) {
                    continue;
                }
                rememberShip(otherShip);
            }
        }
    }
}
