/*
 * Spawns ship templates, with their NPCs aboard, into sectors chosen per iteration, then runs the
 * chained child events. A sector is first picked from an area, the whole map or a named point, and
 * can then be moved again within a range box around it. Because sector2 is reassigned at each
 * step, each later step and iteration starts from the last result. Conditions are checked inside
 * the loop, against the sector that the iteration ends on. Area and range parameters are kept as
 * text and are only evaluated during execute.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.GameConfig;

public class SpawnShipEvent extends BaseEvent {

	public String sectorName;
	public boolean randomSector;
	public boolean randomShip;
	public String rangeMin = "";
	public String rangeMax = "";
	public String areaStart;
	public String areaEnd;
	public ArrayList<ShipTemplate> ships = new ArrayList<ShipTemplate>();
	private boolean chainToCreated;

	public SpawnShipEvent() {
		type = EventType2.SPAWN_SHIP;
	}

	@Override
	public HashMap<String, Object> execute(Sector3 sector2,
			List<Ship2> players2, List<Crewman2> targetCrew, HashMap<String, Object> vars) {
		Crewman2 contextCrewman = (targetCrew != null && targetCrew.size() == 1) ? targetCrew.get(0) : null;
		Ship2 contextShip = (players2 != null && players2.size() == 1) ? players2.get(0) : null;

		int qty = GameConfig.randomInt(minQty, maxQty);
		for (int i = 0; i < qty; i++) {
			if (randomSector) {
				int minX, maxX, minY, maxY;
				// Area corners are parsed with the current context on each iteration; if either
				// one fails, the whole map is used.
				if (areaStart != null && areaEnd != null && !areaStart.isEmpty() && !areaEnd.isEmpty()) {
					Point s = GameConfig.parsePoint(areaStart, contextCrewman, contextCrewman, contextShip, sector2);
					Point e = GameConfig.parsePoint(areaEnd, contextCrewman, contextCrewman, contextShip, sector2);
					if (s == null || e == null) {
						s = new Point(0, 0);
						e = new Point(GameConfig.getMapWidth(), GameConfig.getMapHeight());
					}
					minX = Math.max(0, Math.min(s.x, e.x));
					maxX = Math.min(GameConfig.getMapWidth(), Math.max(s.x, e.x));
					minY = Math.max(0, Math.min(s.y, e.y));
					maxY = Math.min(GameConfig.getMapHeight(), Math.max(s.y, e.y));
				} else {
					minX = 0;
					maxX = GameConfig.getMapWidth();
					minY = 0;
					maxY = GameConfig.getMapHeight();
				}
				int nextX = GameConfig.randomInt(minX, maxX);
				int nextY = GameConfig.randomInt(minY, maxY);
				sector2 = GameConfig.getSectorAt(new Point(nextX, nextY), sector2, false, vars);
			} else if (sectorName != null && !sectorName.isEmpty()) {
				// The sector text is parsed directly, without resolveText; an unparsable value
				// keeps the current sector.
				Point p = GameConfig.parsePoint(sectorName, contextCrewman, contextCrewman, contextShip, sector2);
				if (p != null) {
					int nextX = p.x;
					int nextY = p.y;
					sector2 = GameConfig.getSectorAt(new Point(nextX, nextY), sector2, false, vars);
				}
			}
			// Runs when either range text is non-empty, and offsets from the sector chosen just
			// above.
			if (sector2 != null && (!rangeMin.isEmpty() && !rangeMin.isEmpty()
					|| !rangeMax.isEmpty() && !rangeMax.isEmpty())) {
				String min = resolveText(rangeMin, contextCrewman, contextCrewman, contextShip, sector2, vars);
				String max = resolveText(rangeMax, contextCrewman, contextCrewman, contextShip, sector2, vars);
				int iMin = 0;
				int iMax = 0;
				// Text that resolves to empty counts as 0, and non-numeric text throws
				// NumberFormatException; with "1" and "3" and sector x 10, minX falls in 7..9 and
				// maxX in 11..13.
				if (min != null && !min.isEmpty()) iMin = Integer.parseInt(min);
				if (max != null && !max.isEmpty()) iMax = Integer.parseInt(max);
				int minX = Math.max(0, sector2.sectorX - GameConfig.randomInt(iMin, iMax));
				int maxX = Math.min(GameConfig.getMapWidth(), sector2.sectorX + GameConfig.randomInt(iMin, iMax));
				int minY = Math.max(0, sector2.sectorY - GameConfig.randomInt(iMin, iMax));
				int maxY = Math.min(GameConfig.getMapHeight(), sector2.sectorY + GameConfig.randomInt(iMin, iMax));
				int nextX = GameConfig.randomInt(minX, maxX);
				int nextY = GameConfig.randomInt(minY, maxY);
				sector2 = GameConfig.getSectorAt(new Point(nextX, nextY), sector2, false, vars);
			}
			// matchesAll sees this iteration's final sector, so a failed check skips only this
			// iteration.
			if (sector2 != null && matchesAll(sector2, players2, targetCrew)) {
				mergeValue(vars, "[SECTOR]", sector2);
				mergeValue(vars, "MODIFIED_LEVELS", sector2);
				List<Ship2> createdShips = new ArrayList<Ship2>();
				if (randomShip && ships.size() > 1) {
					ShipTemplate st = ships.get(new Random().nextInt(ships.size()));
					createdShips.addAll(spawnShips(st, sector2, contextCrewman,
							contextShip, vars));
				} else {
					for (ShipTemplate st : ships) {
						createdShips.addAll(spawnShips(st, sector2, contextCrewman,
							contextShip, vars));
					}
				}
				// CREATED_SHIPS is merged only when this iteration created at least one ship.
				if (!createdShips.isEmpty()) mergeValue(vars, "CREATED_SHIPS", createdShips);
				// With chaining, the children receive the new ships in place of the incoming
				// players.
				super.execute(sector2, chainToCreated ? createdShips : players2,
						targetCrew, vars);
			}
		}
		return vars;
	}

	/**
	 * Creates st.qty ships from one template and skips null results. Each ship is added to the
	 * sector at its own position and gets the template's NPCs aboard; only the ships are returned.
	 */
	private List<Ship2> spawnShips(ShipTemplate st, Sector3 sector2,
			Crewman2 contextCrewman, Ship2 contextShip, HashMap<String, Object> vars) {
		List<Ship2> spawned = new ArrayList<Ship2>();
		for (int x = 0; x < st.qty; x++) {
			Ship2 created = st.createShip(sector2, contextCrewman, contextShip, vars);
			if (created != null) {
				spawned.add(created);
				sector2.addShip(created, created.position);
				// As with ship selection, a random pick applies only when there are two or more
				// NPC templates; otherwise every template is placed.
				if (st.randomNpcOnShip && st.npcs.size() > 1) {
					NpcTemplate cm = st.npcs.get(new Random().nextInt(st.npcs.size()));
					createShips(cm, created, sector2);
				} else {
					for (NpcTemplate cm : st.npcs) {
						createShips(cm, created, sector2);
					}
				}
			}
		}
		return spawned;
	}

	@Override
	public void setParameter(String key, String value) {
		if (key.equalsIgnoreCase("random_sector")) {
			randomSector = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("sector")) {
			sectorName = value;
		} else if (key.equalsIgnoreCase("random_ship")) {
			randomShip = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("range_min")) {
			// Range values are kept as raw text and resolved against vars and context on each
			// iteration.
			rangeMin = value;
		} else if (key.equalsIgnoreCase("range_max")) {
			rangeMax = value;
		} else if (key.equalsIgnoreCase("area_start")) {
			areaStart = value;
		} else if (key.equalsIgnoreCase("area_end")) {
			areaEnd = value;
		} else if (key.equalsIgnoreCase("chain_events_to_created")) {
			chainToCreated = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else {
			super.setParameter(key, value);
		}
	}

}
