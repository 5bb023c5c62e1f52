/*
 * Each poll while done and in a sector, a ship not owned by the fixed trader owner is reset to
 * that owner as its sole crew.
 */
package ship;

public class TraderOwnerBehaviour extends ConditionalOrder {

	public TraderOwnerBehaviour() {
		aiType = AiType2.TRADER_OWNER;
	}

	@Override
	public boolean canRun() {
		if (ship != null && ship.sector != null && isDone()) {
			if (!ship.isOwner("TR@DER_#WNER&%")) {
				ship.clearCrew();
				ship.clearOwner();
				ship.addCrew("TR@DER_#WNER&%");
				ship.setOwner("TR@DER_#WNER&%");
			}
		}
		return false;
	}

}
