/*
 * Removes ships from the game. Ships are selected from one source: a filtered search in the
 * current sector, the given ship list, or the ships in each given crewman's sector that contain
 * that crewman's name. Each selected ship whose conditions pass is taken out of its sector,
 * unregistered, and has its id added to DataFiles.removedShipIds. Every affected sector is
 * recorded once under MODIFIED_LEVELS, and child events always run afterwards.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

public class RemoveShipAction extends ScriptEvent{

	public String forShipName;
	public String forOwner;
	public String forCrewName;
	public ShipStats forRace;
	public ShipClass forShipClass;
	public String forPosAreaStart;
	public String forPosAreaEnd;

	public RemoveShipAction() {
		type = EventType.REMOVE_SHIP;
	}

	@Override
	public HashMap<String, Object> execute(Sector l, List<Ship> s,
			List<Crewman> lcs, HashMap<String, Object> cache) {
		List<Ship> targetShips = new ArrayList<>();
		// Only the name, crew name, race and class filters switch to the search; forOwner and the
		// area are applied only within that search.
		if (l != null &&
				(forShipName != null || forCrewName != null || forRace != null || forShipClass != null)) {
			Sector curLevel = l;
			targetShips = DataFiles.findShips(curLevel, resolveText(forShipName, null, null, null, l, cache), null, forOwner, forCrewName,
					forPosAreaStart, forPosAreaEnd, forRace, forShipClass, null);
		} else if (s != null) {
			// A non-null ship list is used even when empty, which then stops the crew-based
			// lookup.
			targetShips.addAll(s);
		} else if (lcs != null && !lcs.isEmpty()) {
			for (Crewman cm : lcs) {
				if (cm.world == null) continue;
				targetShips.addAll(cm.world.getShipsContaining(cm.name));
			}
		}
		HashSet<Sector> changedLevels = new HashSet<Sector>();
		for (Ship ship : targetShips) {
			// Conditions are checked against the ship's own controlling sector, not the sector
			// passed in.
			if (conditionsMetFor(ship.controller, ship, null)) {
				if (ship != null) {
					removeShip(ship.controller, ship);
					if (ship.controller != null) {
						changedLevels.add(ship.controller);
					}
				}
			}
		}
		for (Sector changedLevel : changedLevels) {
			putValue(cache, "MODIFIED_LEVELS", changedLevel);
		}
		super.execute(l,s,lcs, cache);
		return cache;
	}

	private void removeShip(Sector l, Ship target) {
		// A ship with no sector is still unregistered and listed as removed.
		if (l != null)
			l.removeShip(target, false);
		DataFiles.unregisterShip(target.id);
		DataFiles.removedShipIds.add(target.id);
	}

	@Override
	public void setParameter(String par, String val) {
		if (par.equalsIgnoreCase("for_ship_name")) {
			forShipName = val;
		} else if (par.equalsIgnoreCase("for_owner")) {
			forOwner = val;
		} else if (par.equalsIgnoreCase("for_crew_name")) {
			forCrewName = val;
		} else if (par.equalsIgnoreCase("for_race")) {
			forRace = DataFiles.parseRace(val);
		} else if (par.equalsIgnoreCase("for_ship_class")) {
			forShipClass = DataFiles.parseShipClass(val);
		} else if (par.equalsIgnoreCase("for_pos_area_start")) {
			forPosAreaStart = val;
		} else if (par.equalsIgnoreCase("for_pos_area_end")) {
			forPosAreaEnd = val;
		} else {
			super.setParameter(par, val);
		}
	}
}
