/*
 * Sets a named start location for a race from event parameters. When the conditions match, each of
 * a random number of iterations picks sector coordinates from an area box, the whole map or a
 * parsed sector expression. The position inside the sector is either random or parsed from the pos
 * expression. If no coordinates are known, only the name and race are passed on. After every
 * iteration the start locations are refreshed and the child events run.
 */
package ship;

import java.awt.Point;
import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public class StartLocationEvent extends BaseEvent {

	public String locationName;
	public Race race;
	public String sectorName;
	public boolean randomSector;
	public Point areaStart;
	public Point areaEnd;
	public boolean randomPos;
	public String positionExpr;

	public StartLocationEvent() {
		type = EventType2.START_LOCATION;
	}

	@Override
	public HashMap<String, Object> execute(Sector3 sector2,
			List<Ship2> players2, List<Crewman2> targetCrew, HashMap<String, Object> vars) {
		if (matchesAll(sector2, players2, targetCrew)) {
			Crewman2 contextCrewman = (targetCrew != null && targetCrew.size() == 1) ? targetCrew.get(0) : null;
			Ship2 contextShip = (players2 != null && players2.size() == 1) ? players2.get(0) : null;
			// These are declared outside the loop, so an iteration whose sector expression fails
			// to parse reuses the previous coordinates; -1 means none yet.
			int nextX = -1;
			int nextY = -1;
			int qty = GameConfig.randomInt(minQty, maxQty);
			for (int i = 0; i < qty; i++) {
				if (randomSector) {
					int minX, maxX, minY, maxY;
					// Corner order does not matter; the box is clamped to the map bounds.
					if (areaStart != null && areaEnd != null) {
						minX = Math.max(0, Math.min(areaStart.x, areaEnd.x));
						maxX = Math.min(GameConfig.getMapWidth(), Math.max(areaStart.x, areaEnd.x));
						minY = Math.max(0, Math.min(areaStart.y, areaEnd.y));
						maxY = Math.min(GameConfig.getMapHeight(), Math.max(areaStart.y, areaEnd.y));
					} else {
						minX = 0;
						maxX = GameConfig.getMapWidth();
						minY = 0;
						maxY = GameConfig.getMapHeight();
					}
					nextX = GameConfig.randomInt(minX, maxX);
					nextY = GameConfig.randomInt(minY, maxY);
				} else if (sectorName != null && !sectorName.isEmpty()) {
					Point pos = GameConfig.parsePoint(sectorName, contextCrewman, contextCrewman, contextShip, sector2);
					if (pos != null) {
						nextX = pos.x;
						nextY = pos.y;
					}
				}
				// Without random_sector or a parsable sector, this test fails and the two-argument
				// call is used.
				if (nextX >= 0 && nextY >= 0) {
					Vector2 p;
					if (randomPos) {
						p = GameConfig.randomPosition();
					} else {
						p = GameConfig.positionOf(GameConfig.parsePoint(positionExpr, contextCrewman, contextCrewman, contextShip, sector2));
					}
					GameConfig.setStartLocation(locationName, race, new Point(nextX, nextY), p);
				} else {
					GameConfig.setStartLocation(locationName, race);
				}
				// The refresh happens after each set and before the child events run.
				GameConfig.refreshStartLocations();
				super.execute(sector2, players2, targetCrew, vars);
			}
		}
		return vars;
	}

	@Override
	public void setParameter(String key, String value) {
		if (key.equalsIgnoreCase("random_sector")) {
			randomSector = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("random_pos")) {
			randomPos = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("sector")) {
			sectorName = value;
		} else if (key.equalsIgnoreCase("area_start")) {
			String[] points = value.split(":");
			if (points.length == 2) areaStart = new Point(
					Integer.parseInt(points[0]), Integer.parseInt(points[1]));
		} else if (key.equalsIgnoreCase("area_end")) {
			String[] points = value.split(":");
			if (points.length == 2) areaEnd = new Point(
					Integer.parseInt(points[0]), Integer.parseInt(points[1]));
		} else if (key.equalsIgnoreCase("pos")) {
			positionExpr = value;
		} else if (key.equalsIgnoreCase("location_name")) {
			locationName = value;
		} else if (key.equalsIgnoreCase("race")) {
			// The race is parsed once, when the parameter is set, and not at execute time.
			race = GameConfig.parseRace(value);
		} else {
			super.setParameter(key, value);
		}
	}

}
