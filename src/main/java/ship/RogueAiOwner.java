/*
 * Behavior that makes sure its ship is owned and crewed by one fixed owner string. It never
 * reports itself satisfied.
 */
package ship;

public class RogueAiOwner
extends ShipBehavior {
    public RogueAiOwner() {
        this.aiType = AiType.ROGUE_AI_OWNER;
    }

    @Override
    public boolean isSatisfied() {
        if (this.ship == null || !this.canRun()) {
            return false;
        }
        // When another owner holds the ship, crew and owner are both cleared before the fixed
        // string is added, so it ends up as the only crew entry and the owner.
        if (!this.ship.isOwner("R#GUE_@I_#WNER&%")) {
            this.ship.clearCrew();
            this.ship.clearOwner();
            this.ship.addCrew("R#GUE_@I_#WNER&%");
            this.ship.setOwner("R#GUE_@I_#WNER&%");
        }
        return false;
    }
}
