package ship;

public class RogueAiOwnerBehaviour extends ConditionalOrder {
    
    public RogueAiOwnerBehaviour() {
        type = AiType.ROGUE_AI_OWNER;
    }
    
    @Override
    public boolean update() {
        if (ship == null) {
            return false;
        }
        if (!isDue()) {
            return false;
        }
        if (!ship.isOwner("R#GUE_@I_#WNER&%")) {
            ship.clearCrew();
            ship.clearOwner();
            ship.addCrew("R#GUE_@I_#WNER&%");
            ship.setOwner("R#GUE_@I_#WNER&%");
        }
        return false;
    }
}
