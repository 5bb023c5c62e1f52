/*
 * EnemyShooter that always checks isEnabled. Besides the attacker allies, it marks ships that own
 * an active effect's system as allies, provided they are not this ship, not in a safe zone and
 * have no peacekeeper present.
 */
package ship;

import java.util.List;

public class PeaceKeeper extends EnemyShooter {

    public PeaceKeeper() {
        super(true);
        aiType = AiType.PEACE_KEEPER;
    }

    @Override
    protected void updateAllies() {
        super.updateAllies();

        if (ship.controller == null) return;
        final List<Effect> effects = ship.controller.entities.effects;
        // The list is walked by index from the end.
        for (int i = effects.size() - 1; i >= 0; i--){
            Effect eff = effects.get(i);
            if (eff.system != null) {
                final Ship ally = eff.system.owner;
                if (ally != ship && !ally.inSafeZone && !ally.peacekeeperPresent) {
                    markAlly(ally);
                }
            }
        }
    }

}
