/*
 * A sector condition that holds when the sector's debris count is at least the "qty" property; it
 * is valid only for a positive quantity.
 */
package ship;

public class MinCountCondition extends Condition4 {

	public int quantity;

	public MinCountCondition() {
		type = EventCondition.SECTOR_DEBRIS_PRESENT;
	}

	@Override
	public void setProperty(String key, String value) {
		if(key.equalsIgnoreCase("qty"))
			quantity = Integer.parseInt(value);
		else
			super.setProperty(key, value);
	}

	@Override
	public boolean isValid() {
		return quantity > 0;
	}

	@Override
	public boolean matches(Sector3 sector) {
		if(sector != null) {
			// With qty 3, a sector with 3 or more debris matches; a null sector never does.
			return sector.getDebrisCount() >= quantity;
		}
		return false;
	}

	@Override
	public String serialize() {
		String s = super.serialize();
		s += "qty=" + quantity + ";";
		return s;
	}
}
