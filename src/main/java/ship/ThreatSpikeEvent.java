/*
 * Raises map threat through TerrainBrush around chosen sector coordinates. When the conditions
 * match, each of a random number of iterations picks coordinates from an area box, a range box
 * around the current sector, an "x:y" sector text or the current sector itself. It then paints
 * either a gradient circle or a bordered area. sector2 is never reassigned, so range boxes stay
 * centred on the incoming sector.
 */
package ship;

import java.awt.Point;
import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;

/**
 * Causes a spike in background threat, optionally over a certain area.
 */
public class ThreatSpikeEvent extends BaseEvent {
	
	public String sectorName;
	public boolean randomSector;
	public int rangeMin;
	public int rangeMax;
	public Point areaStart;
	public Point areaEnd;
	public int radiusMin;
	public int radiusMax;
	public int threatMin;
	public int threatMax;
	public boolean simple;

	public ThreatSpikeEvent() {
		type = EventType2.THREAT_SPIKE;
	}

	@Override
	public HashMap<String, Object> execute(Sector3 sector2, List<Ship2> players2, List<Crewman2> targetCrew, HashMap<String, Object> vars) {
		if (matchesAll(sector2, players2, targetCrew)) {
			// These are kept across iterations: an unparsable sector text reuses earlier
			// coordinates, and on the first pass it leaves -1, so nothing is painted.
			int nextX = -1, nextY = -1;
			int qty = GameConfig.randomInt(minQty, maxQty);
			for (int i = 0; i < qty; i++) {
				if (randomSector) {
					int minX, maxX, minY, maxY;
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
					nextX = GameConfig.randomInt(minX, maxX);
					nextY = GameConfig.randomInt(minY, maxY);
				} else if (sectorName != null && !sectorName.isEmpty()) {
					// The text is resolved with no crew or ship context, then split on ':'; only
					// exactly two parts are used, and non-numeric parts throw
					// NumberFormatException.
					String str = resolveText(sectorName, null, null, null, sector2, vars);
					String[] points = str.split(":");
					if (points.length == 2) {
						nextX = Integer.parseInt(points[0]);
						nextY = Integer.parseInt(points[1]);
					}
				} else if (sector2 != null) {
					nextX = sector2.sectorX;
					nextY = sector2.sectorY;
				}
				if (nextX >= 0 && nextY >= 0) {
					// Simple mode passes both ranges to the brush as they are; otherwise one
					// radius and one threat are drawn here for a single bordered area.
					if (simple) {
						TerrainBrush.paintGradientCircle(nextX, nextY, radiusMin, radiusMax, threatMin, threatMax);
					} else {
						int threat = GameConfig.randomInt(threatMin, threatMax);
						TerrainBrush.paintBorderedArea(nextX, nextY, GameConfig.randomInt(radiusMin, radiusMax), threat);
					}
				}
				// The children run on every iteration, even when nothing was painted.
				super.execute(sector2, players2, targetCrew, vars);
			}
		}
		return vars;
	}

	@Override
	public void setParameter(String key, String value) {
		// Boolean keys are on only for "1" or "true" in any case; numeric keys throw
		// NumberFormatException on bad text.
		if (key.equalsIgnoreCase("random_sector")) {
			randomSector = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("simple")) {
			simple = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("sector")) {
			sectorName = value;
		} else if (key.equalsIgnoreCase("range_min")) {
			rangeMin = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("range_max")) {
			rangeMax = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("area_start")) {
			String[] points = value.split(":");
			if (points.length == 2) areaStart = new Point(
					Integer.parseInt(points[0]), Integer.parseInt(points[1]));
		} else if (key.equalsIgnoreCase("area_end")) {
			String[] points = value.split(":");
			if (points.length == 2) areaEnd = new Point(
					Integer.parseInt(points[0]), Integer.parseInt(points[1]));
		} else if (key.equalsIgnoreCase("radius_min")) {
			radiusMin = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("radius_max")) {
			radiusMax = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("threat_min")) {
			threatMin = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("threat_max")) {
			threatMax = Integer.parseInt(value);
		} else {
			super.setParameter(key, value);
		}
	}

}
