/*
 * Once isDone holds, each run forces the ship's owner and only crew entry to one fixed name,
 * unless that name already owns the ship. canRun always returns false.
 */
package ship;

public class PirateOwnerBehaviour extends ConditionalOrder {
    
    public PirateOwnerBehaviour() {
        aiType = AiType2.PIRATE_OWNER;
    }
    
    @Override
    public boolean canRun() {
        if (ship == null) {
            return false;
        }
        if (!isDone()) {
            return false;
        }
        if (!ship.isOwner("PIR@TE_#WNER&%")) {
            // The crew is cleared before the name is added, so the fixed name ends up as the only
            // crew entry.
            ship.clearCrew();
            ship.clearOwner();
            ship.addCrew("PIR@TE_#WNER&%");
            ship.setOwner("PIR@TE_#WNER&%");
        }
        return false;
    }
}
