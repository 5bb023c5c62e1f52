/*
 * Negates ShipCondition2's whole test, so every case where that test holds becomes false.
 */
package ship;

public class ShipsAbsentCondition extends ShipCondition2 {

	public ShipsAbsentCondition() {
		type = EventCondition.SECTOR_SHIPS_ABSENT;
	}

	@Override
	public boolean test(Sector3 sector, Ship2 player, Crewman2 lastCrewman) {
		return !super.test(sector, player, lastCrewman);
	}
}
