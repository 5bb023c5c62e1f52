package ship;

public class ShipsAbsentCondition extends ShipCondition2 {

	public ShipsAbsentCondition() {
		type = EventCondition.SECTOR_SHIPS_ABSENT;
	}

	@Override
	public boolean resolve(Sector3 sector, Ship2 player, Crewman2 lastCrewman) {
		return !super.resolve(sector, player, lastCrewman);
	}
}
