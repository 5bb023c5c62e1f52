/*
 * Tests crewmen for a name that differs, ignoring case, from the configured mob name, which is
 * first resolved against the last crewman, ship and sector.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;

public class MobNameCondition3 extends Condition2 {

	public String mobName;
	public String resolvedName;

	public MobNameCondition3() {
		type = ConditionType.MOB_NAME_ABSENT;
	}

	@Override
	public boolean resolve(Sector sector, Ship player, Crewman lastCrewman) {
		// With no last crewman, mobName is used as written, without text resolution.
		if(lastCrewman != null)
			resolvedName = DataFiles.resolveText(mobName, lastCrewman, lastCrewman, player, sector);
		else
			resolvedName = mobName;
		return super.resolve(sector, player, lastCrewman);
	}

	@Override
	public boolean matches(Crewman crewman) {
		// With resolvedName "Bob", crewman "alice" matches and "BOB" does not.
		if(!crewman.name.equalsIgnoreCase(resolvedName))
			return true;
		return false;
	}

	@Override
	public void setProperty(String key, String value) {
		if(key.equalsIgnoreCase("mob_name"))
			mobName = value;
		else
			super.setProperty(key, value);
	}

	@Override
	public boolean isConfigured() {
		// A null or empty mob name leaves the condition unconfigured.
		return mobName != null && !mobName.isEmpty();
	}

	@Override
	public String serialize() {
		String s = super.serialize();
		s += "mob_name=" + mobName + ";";
		return s;
	}
}
