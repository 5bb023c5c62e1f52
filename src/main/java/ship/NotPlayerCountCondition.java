/*
 * Matches whenever PlayerCountCondition does not, including for a null sector.
 */
package ship;

public class NotPlayerCountCondition extends PlayerCountCondition {

	public NotPlayerCountCondition() {
		type = EventCondition.SECTOR_PLAYERS_ABSENT;
	}

	@Override
	public boolean matches(Sector3 sector) {
		return !super.matches(sector);
	}
}
