/*
 * Inverts HazardCondition, matching when no sector module has the wanted hazard type.
 */
package ship;

public class HazardAbsentCondition extends HazardCondition {

	public HazardAbsentCondition() {
		type = EventCondition.SECTOR_HAZARD_ABSENT;
	}

	@Override
	public boolean matches(Sector3 sector) {
		// A null sector makes the parent return false, so this returns true.
		return !super.matches(sector);
	}
}
