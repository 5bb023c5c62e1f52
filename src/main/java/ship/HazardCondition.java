/*
 * A sector condition, set by a "hazard" property, that holds when an entry in the sector's modules
 * has the parsed hazard type; it serializes that hazard back by enum name.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class HazardCondition extends Condition4 {

	public HazardType2 hazardType;

	public HazardCondition() {
		type = EventCondition.SECTOR_HAZARD_PRESENT;
	}

	@Override
	public void setProperty(String key, String value) {
		// Other keys fall through to the parent's property handling.
		if(key.equalsIgnoreCase("hazard"))
			hazardType = GameConfig.parseHazard(value);
		else
			super.setProperty(key, value);
	}

	@Override
	public boolean isValid() {
		return hazardType != null;
	}

	@Override
	public boolean matches(Sector3 sector) {
		if(sector != null) {
			for(TimedEvent e : sector.modules) {
				if(e.type == hazardType)
					return true;
			}
		}
		return false;
	}

	@Override
	public String serialize() {
		String s = super.serialize();
		// Calls name() on hazardType, so isValid must hold before serializing.
		s += "hazard=" + hazardType.name();
		return s;
	}
}
