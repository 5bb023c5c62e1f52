/*
 * An event condition that matches crew of one race, which is parsed from the "race" property and
 * written back as "race=name;".
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class RaceCondition extends BaseCondition {

	public Race race;
	
	public RaceCondition() {
		this.type = EventCondition.MOB_RACE_PRESENT;
	}
	
	@Override
	public boolean matches(Crewman2 crew) {
		// Compares by reference, so it matches only the exact Race instance that parseRace
		// returned.
		if (crew.getStats() == this.race) return true;
		return false;
	}

	@Override
	public void setProperty(String type, String value) {
		if (type.equalsIgnoreCase("race")) {
			this.race = GameConfig.parseRace(value);
		} else super.setProperty(type, value);
	}

	@Override
	public boolean isValid() {
		// The condition counts as valid only once a race has been parsed.
		return this.race != null;
	}

	@Override
	public String serialize() {
		return super.serialize()+"race="+this.race.name+";";
	}

}
