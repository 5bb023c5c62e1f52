/*
 * While enabled, checks each call whether the ship's owner is the fixed name; if it is not, it
 * clears the crew and owner and sets that one name as the only crew and owner.
 */
package ship;

public class PirateOwner extends ShipAi {

    public PirateOwner() {
        aiType = AiType.PIRATE_OWNER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || !isEnabled()) return false;
        if (!ship.isOwner("PIR@TE_#WNER&%")){
            ship.clearCrew();
            ship.clearOwner();
            ship.addCrew("PIR@TE_#WNER&%");
            ship.setOwner("PIR@TE_#WNER&%");
        }
        return false;
    }
}
