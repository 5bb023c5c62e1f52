/*
 * Sector condition that holds when the sector has at least qty ships. With qty 0, every non-null
 * sector matches; a null sector never does.
 */
package ship;

public class ShipCondition2 extends Condition4 {

	public int count;

	public ShipCondition2() {
		type = EventCondition.SECTOR_SHIPS_PRESENT;
	}

	@Override
	public void setProperty(String key, String value) {
		if(key.equalsIgnoreCase("qty"))
			count = Integer.parseInt(value);
		else
			super.setProperty(key, value);
	}

	@Override
	public boolean matches(Sector3 sector) {
		if(sector != null) {
			return sector.ships.size() >= count;
		}
		return false;
	}

	@Override
	public String serialize() {
		return super.serialize() + "qty=" + count + ";";
	}
}
