/*
 * A sector condition that holds when the sector's type, looked up from its sector coordinates, is
 * none of the listed types; each "sector_type" property adds one type.
 */
package ship;

import java.util.ArrayList;

import tk.renvivex.spaceteamserver.GameConfig;

public class SectorTypeCondition extends Condition4 {

	public ArrayList<Integer> sectorTypes = new ArrayList<>();

	public SectorTypeCondition() {
		type = EventCondition.SECTOR_TYPE_ABSENT;
	}

	@Override
	public void setProperty(String key, String value) {
		// Repeated keys add up, so several types can be excluded.
		if(key.equalsIgnoreCase("sector_type"))
			sectorTypes.add(Integer.parseInt(value));
		else
			super.setProperty(key, value);
	}

	@Override
	public boolean isValid() {
		return !sectorTypes.isEmpty();
	}

	@Override
	public boolean matches(Sector3 sector) {
		if(sector != null) {
			// With types [2, 5], a sector of type 3 matches and a sector of type 5 does not.
			return !sectorTypes.contains(GameConfig.getSectorType(sector.sectorX, sector.sectorY));
		}
		return false;
	}

	@Override
	public String serialize() {
		String s = super.serialize();
		for(Integer type : sectorTypes)
			s += "sector_type=" + type + ";";
		return s;
	}
}
