package ship;

public class PirateOwnerBehaviour extends ConditionalOrder {
    
    public PirateOwnerBehaviour() {
        type = AiType.PIRATE_OWNER;
    }
    
    @Override
    public boolean update() {
        if (ship == null) {
            return false;
        }
        if (!isDue()) {
            return false;
        }
        if (!ship.isOwner("PIR@TE_#WNER&%")) {
            ship.clearCrew();
            ship.clearOwner();
            ship.addCrew("PIR@TE_#WNER&%");
            ship.setOwner("PIR@TE_#WNER&%");
        }
        return false;
    }
}
