/*
 * Matches a non-null sector where ThreatCondition does not; a null sector never matches.
 */
package ship;

public class ThreatAbsentCondition extends ThreatCondition {

	public ThreatAbsentCondition() {
		type = EventCondition.SECTOR_THREAT_ABSENT;
	}

	@Override
	public boolean matches(Sector3 sector) {
		if(sector != null) {
			return !super.matches(sector);
		}
		return false;
	}
}
