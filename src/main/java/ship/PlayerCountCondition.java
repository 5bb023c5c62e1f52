/*
 * A sector condition on how many players are present, optionally counting only online ones and
 * optionally checking one named player. test resolves the name's placeholders before it delegates
 * to the parent's test.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class PlayerCountCondition extends Condition4 {

	public String playerName;
	public int count;
	public boolean onlineOnly;
	public String resolvedName;

	public PlayerCountCondition() {
		type = EventCondition.SECTOR_PLAYERS_PRESENT;
	}

	@Override
	public boolean test(Sector3 sector, Ship2 player, Crewman2 lastCrewman) {
		if(lastCrewman != null)
			resolvedName = GameConfig.resolveText(playerName, lastCrewman, lastCrewman, player, sector);
		else
			resolvedName = GameConfig.resolveSimpleText(playerName);
		return super.test(sector, player, lastCrewman);
	}

	@Override
	public void setProperty(String key, String value) {
		if(key.equalsIgnoreCase("qty"))
			count = Integer.parseInt(value);
		else if(key.equalsIgnoreCase("name"))
			playerName = value;
		else if(key.equalsIgnoreCase("online"))
			onlineOnly = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		else
			super.setProperty(key, value);
	}

	@Override
	public boolean isValid() {
		// Only negative counts are rejected; qty 0 matches any non-null sector.
		return count >= 0;
	}

	@Override
	public boolean matches(Sector3 sector) {
		if(sector != null) {
			if(resolvedName != null) {
				PlayerShip player = sector.getPlayer(resolvedName);
				// With onlineOnly, the named player must also pass isWallReachable.
				boolean present = player != null && (!onlineOnly || player.isWallReachable());
				// A named player counts as one when present
				return (present ? 1 : 0) >= count;
			} else {
				// Online-only counting uses the size of getPlayers; otherwise getPlayerCount is
				// used.
				int playerCount = onlineOnly ? sector.getPlayers().size() : sector.getPlayerCount();
				return playerCount >= count;
			}
		}
		return false;
	}

	@Override
	public String serialize() {
		String s = super.serialize();
		s += "qty=" + count + ";";
		s += playerName != null ? "name=" + playerName + ";" : "";
		// online=1 is written only when set, and setProperty accepts it.
		s += onlineOnly ? "online=1;" : "";
		return s;
	}
}
