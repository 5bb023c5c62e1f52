/*
 * Counterpart of the max-count condition: it holds when at least "qty" mobs, or at least "qty"
 * mobs with the resolved "name", are in the sector.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class NpcMinCountCondition extends Condition4 {

	public String npcName;
	public int count;
	public String resolvedName;

	public NpcMinCountCondition() {
		type = EventCondition.SECTOR_NPCS_PRESENT;
	}

	@Override
	public boolean test(Sector3 sector, Ship2 player, Crewman2 lastCrewman) {
		// With a last crewman, placeholders are expanded against it, the player and the sector;
		// otherwise the simpler resolution is used.
		if(lastCrewman != null)
			resolvedName = GameConfig.resolveText(npcName, lastCrewman, lastCrewman, player, sector);
		else
			resolvedName = GameConfig.resolveSimpleText(npcName);
		return super.test(sector, player, lastCrewman);
	}

	@Override
	public void setProperty(String key, String value) {
		if(key.equalsIgnoreCase("qty"))
			count = Integer.parseInt(value);
		else if(key.equalsIgnoreCase("name"))
			npcName = value;
		else
			super.setProperty(key, value);
	}

	@Override
	public boolean isValid() {
		// A qty of 0 or less is rejected, since it would match every non-null sector.
		return count > 0;
	}

	@Override
	public boolean matches(Sector3 sector) {
		if(sector != null) {
			if(resolvedName != null)
				return sector.getMobsByName(resolvedName).size() >= count;
			return sector.getMobCount() >= count;
		}
		return false;
	}

	@Override
	public String serialize() {
		String s = super.serialize();
		s += "qty=" + count + ";";
		// An unnamed condition writes only qty after the parent's fields.
		if(npcName != null)
			s += "name=" + npcName + ";";
		return s;
	}
}
