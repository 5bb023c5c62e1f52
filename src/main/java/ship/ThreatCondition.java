/*
 * Sector condition that holds when the sector's level is at least qty. For example, qty 3 matches
 * levels 3 and up. A null sector never matches, and other keys go to the parent class.
 */
package ship;

public class ThreatCondition extends Condition4 {

	public int threat;

	public ThreatCondition() {
		type = EventCondition.SECTOR_THREAT_PRESENT;
	}

	@Override
	public void setProperty(String key, String value) {
		if(key.equalsIgnoreCase("qty"))
			threat = Integer.parseInt(value);
		else
			super.setProperty(key, value);
	}

	@Override
	public boolean matches(Sector3 sector) {
		if(sector != null) {
			return sector.getSectorLevel() >= threat;
		}
		return false;
	}

	@Override
	public String serialize() {
		return super.serialize() + "qty=" + threat + ";";
	}
}
