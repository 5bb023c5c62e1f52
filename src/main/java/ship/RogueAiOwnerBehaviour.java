/*
 * Once isDone holds, each run forces the ship's owner and only crew entry to one fixed name,
 * unless that name already owns the ship. canRun always returns false.
 */
package ship;

public class RogueAiOwnerBehaviour extends ConditionalOrder {
    
    public RogueAiOwnerBehaviour() {
        aiType = AiType2.ROGUE_AI_OWNER;
    }
    
    @Override
    public boolean canRun() {
        if (ship == null) {
            return false;
        }
        if (!isDone()) {
            return false;
        }
        if (!ship.isOwner("R#GUE_@I_#WNER&%")) {
            // The crew is cleared before the name is added, so the fixed name ends up as the only
            // crew entry.
            ship.clearCrew();
            ship.clearOwner();
            ship.addCrew("R#GUE_@I_#WNER&%");
            ship.setOwner("R#GUE_@I_#WNER&%");
        }
        return false;
    }
}
