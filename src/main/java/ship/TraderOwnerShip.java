/*
 * On each run with a host ship in a sector, if the ship is not owned by one fixed trader key, it
 * clears the crew and owner and sets both to that key; it always returns false.
 */
package ship;

public class TraderOwnerShip extends Condition3 {

    public TraderOwnerShip() {
        aiType = AiType.TRADER_OWNER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null) return false;
        if (ship.controller == null) return false;
        if (!canRun()) return false;
        if (!ship.isOwner("TR@DER_#WNER&%")) {
            //change ownership and crew
            ship.clearCrew();
            ship.clearOwner();
            ship.addCrew("TR@DER_#WNER&%");
            ship.setOwner("TR@DER_#WNER&%");
        }
        return false;
    }
}
