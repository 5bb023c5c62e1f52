/*
 * Spawns NPC templates into a sector chosen per iteration, then runs the chained child events.
 * When the conditions match, each of a random number of iterations picks a sector from an area
 * box, a range box around the current sector, the whole map or a named point. That sector is
 * recorded in vars, a target ship is chosen, and the templates are placed through createShips.
 * Because sector2 is reassigned, later iterations start from the sector chosen last. setParameter
 * fills the fields from key/value text.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.GameConfig;

/**
 * Spawns a single NPC or a group of NPCs with chosen parameters.
 */
public class SpawnNpcEvent extends BaseEvent {
	
	public String sectorName;
	public boolean randomSector;
	public boolean randomNpc;
	public int rangeMin;
	public int rangeMax;
	public Point areaStart;
	public Point areaEnd;
	public String shipName;
	public ArrayList<NpcTemplate> spawns = new ArrayList<NpcTemplate>();
	private boolean chainToCreated;

	public SpawnNpcEvent() {
		type = EventType2.SPAWN_NPC;
	}

	@Override
	public HashMap<String, Object> execute(Sector3 sector2, List<Ship2> players2, List<Crewman2> targetCrew, HashMap<String, Object> vars) {
		if (matchesAll(sector2, players2, targetCrew)) {
			// A crewman or ship is used as text context only when exactly one is given; otherwise
			// the context is null.
			Crewman2 contextCrewman = (targetCrew != null && targetCrew.size() == 1) ? targetCrew.get(0) : null;
			Ship2 contextShip = (players2 != null && players2.size() == 1) ? players2.get(0) : null;
			int qty = GameConfig.randomInt(minQty, maxQty);
			for (int i = 0; i < qty; i++) {
				if (randomSector) {
					int minX, maxX, minY, maxY;
					// Corners may come in any order and the box is clamped to the map, so start
					// 20:10 and end 5:40 give x 5..20 and y 10..40.
					if (areaStart != null && areaEnd != null) {
						minX = Math.max(0, Math.min(areaStart.x, areaEnd.x));
						maxX = Math.min(GameConfig.getMapWidth(), Math.max(areaStart.x, areaEnd.x));
						minY = Math.max(0, Math.min(areaStart.y, areaEnd.y));
						maxY = Math.min(GameConfig.getMapHeight(), Math.max(areaStart.y, areaEnd.y));
					} else if (sector2 != null && (rangeMin > 0 || rangeMax > 0)) {
						minX = Math.max(0, sector2.sectorX - GameConfig.randomInt(rangeMin, rangeMax));
						maxX = Math.min(GameConfig.getMapWidth(), sector2.sectorX + GameConfig.randomInt(rangeMin, rangeMax));
						minY = Math.max(0, sector2.sectorY - GameConfig.randomInt(rangeMin, rangeMax));
						maxY = Math.min(GameConfig.getMapHeight(), sector2.sectorY + GameConfig.randomInt(rangeMin, rangeMax));
					} else {
						minX = 0;
						maxX = GameConfig.getMapWidth();
						minY = 0;
						maxY = GameConfig.getMapHeight();
					}
					int nextX = GameConfig.randomInt(minX, maxX);
					int nextY = GameConfig.randomInt(minY, maxY);
					// The reassigned sector2 is used for the rest of this iteration, for later
					// iterations and for the child events.
					sector2 = GameConfig.getSectorAt(new Point(nextX, nextY), sector2, false, vars);
				} else if (sectorName != null) {
					// The name is resolved against vars and context, then parsed as a point; if
					// parsing fails, the current sector is kept.
					Point pos = GameConfig.parsePoint(resolveText(sectorName, contextCrewman, contextCrewman, contextShip, sector2, vars), contextCrewman, contextCrewman, contextShip, sector2);
					if (pos != null) {
						int nextX = pos.x;
						int nextY = pos.y;
						sector2 = GameConfig.getSectorAt(new Point(nextX, nextY), sector2, false, vars);
					}
				}
				if (sector2 != null) {
					mergeValue(vars, "[SECTOR]", sector2);
					mergeValue(vars, "MODIFIED_LEVELS", sector2);
					List<Ship2> targetShips = null;
					// Target ship priority: a named ship, then the given player ships, then ships
					// labelled with the target crew's names; when several match, one is picked at
					// random.
					if (shipName != null && !shipName.isEmpty()) {
						targetShips = sector2.getShipsByName(resolveText(shipName, contextCrewman, contextCrewman, contextShip, sector2, vars));
					} else if (players2 != null && !players2.isEmpty()) {
						targetShips = players2;
					} else if (targetCrew != null && !targetCrew.isEmpty()) {
						targetShips = new ArrayList<Ship2>();
						for (Crewman2 c : targetCrew) {
							ArrayList<Ship2> ships = sector2.getShipsByLabel(c.crewName);
							if (ships != null) targetShips.addAll(ships);
						}
					}
					Ship2 targetShip = null;
					if (targetShips != null && !targetShips.isEmpty()) {
						int index = 0;
						if (targetShips.size() > 1) index = new Random().nextInt(targetShips.size());
						targetShip = targetShips.get(index);
					}
					List<Crewman2> createdCM = new ArrayList<Crewman2>();
					// With exactly one template, randomNpc has no effect and that template spawns;
					// with no templates, nothing spawns.
					if (randomNpc && spawns.size() > 1) {
						NpcTemplate cm = spawns.get(new Random().nextInt(spawns.size()));
						List<Crewman2> created = createShips(cm, targetShip, sector2);
						createdCM.addAll(created);
					} else {
						for (NpcTemplate cm : spawns) {
							List<Crewman2> created = createShips(cm, targetShip, sector2);
							createdCM.addAll(created);
						}
					}
					// With chaining, the children get the crew just created instead of the
					// incoming targets; in both cases they get the possibly moved sector.
					super.execute(sector2, players2, chainToCreated ? createdCM : targetCrew, vars);
				}
			}
		}
		return vars;
	}

	@Override
	public void setParameter(String key, String value) {
		if (key.equalsIgnoreCase("random_sector")) {
			// Only "1" or "true", in any case, turn a flag on; any other value turns it off.
			randomSector = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("for_ship_name")) {
			shipName = value;
		} else if (key.equalsIgnoreCase("sector")) {
			sectorName = value;
		} else if (key.equalsIgnoreCase("random_npc")) {
			randomNpc = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("range_min")) {
			rangeMin = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("range_max")) {
			rangeMax = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("area_start")) {
			// Expects "x:y"; any other shape leaves the field unchanged, and non-numeric parts
			// throw NumberFormatException.
			String[] points = value.split(":");
			if (points.length == 2) areaStart = new Point(
					Integer.parseInt(points[0]), Integer.parseInt(points[1]));
		} else if (key.equalsIgnoreCase("area_end")) {
			String[] points = value.split(":");
			if (points.length == 2) areaEnd = new Point(
					Integer.parseInt(points[0]), Integer.parseInt(points[1]));
		} else if (key.equalsIgnoreCase("chain_events_to_created")) {
			chainToCreated = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else {
			super.setParameter(key, value);
		}
	}

}
