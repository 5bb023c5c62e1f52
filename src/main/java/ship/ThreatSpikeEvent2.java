/*
 * Spawns threat zones through Explosions when the event's conditions hold, a random number of
 * times per run. Each pass picks a center in this order: a random point in a fixed area, in a
 * random range around the given sector, or anywhere on the map; then a resolved x:y sector text;
 * then the given sector itself. In simple mode the radius and threat ranges go to spawnThreatArea
 * as given; otherwise one radius and one threat are drawn here for spawnThreat. Each pass ends
 * with the base ScriptEvent handling.
 */
package ship;

import java.awt.Point;
import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

public class ThreatSpikeEvent2 extends ScriptEvent {
	
	public String sector;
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
	
	public ThreatSpikeEvent2() {
		this.type = EventType.THREAT_SPIKE;
	}

	@Override
	public HashMap<String, Object> execute(Sector starship,
			List<Ship> ships, List<Crewman> entity,
			HashMap<String, Object> parameters) {
		if(conditionsMet(starship, ships, entity)) {
			// Kept across passes, so a sector text that fails to split into two parts reuses the
			// previous pass's center.
			int x = -1, y = -1;
			int n = DataFiles.randomInt(minEventQty, maxEventQty);
			for(int i=0; i< n; i++) {
				if(randomSector) {					
					int x0 = 0, x1 = DataFiles.mapWidth(), y0 = 0, y1 = DataFiles.mapHeight();
					// A complete area wins over the range; the range applies only with a sector
					// and a bound above zero, and otherwise the whole map is used.
					if(areaStart != null && areaEnd != null) {					
						x0 = Math.max(0, Math.min(areaStart.x, areaEnd.x));
						x1 = Math.min(DataFiles.mapWidth(), Math.max(areaStart.x, areaEnd.x));
						y0 = Math.max(0, Math.min(areaStart.y, areaEnd.y));
						y1 = Math.min(DataFiles.mapHeight(), Math.max(areaStart.y, areaEnd.y));
					}
					else if(starship != null && (rangeMin > 0 || rangeMax > 0)) {
						// Each side draws separately and is clamped, so sectorX 10 with draws 2
						// and 6 gives x in 8..16.
						x0 = Math.max(0, starship.sectorX - DataFiles.randomInt(rangeMin, rangeMax));
						x1 = Math.min(DataFiles.mapWidth(), starship.sectorX + DataFiles.randomInt(rangeMin, rangeMax));
						y0 = Math.max(0, starship.sectorY - DataFiles.randomInt(rangeMin, rangeMax));
						y1 = Math.min(DataFiles.mapHeight(), starship.sectorY + DataFiles.randomInt(rangeMin, rangeMax));
					}
					x = DataFiles.randomInt(x0, x1);
					y = DataFiles.randomInt(y0, y1);
				} 
				else if(sector != null && !sector.isEmpty()) {
					// The text is resolved without crewman or ship context and must read as x:y,
					// such as "3:9"; non-numeric parts throw NumberFormatException.
					String[] dd = resolveText(sector, null, null, null, starship, parameters).split(":");
					if(dd.length == 2) {
						x = Integer.parseInt(dd[0]);
						y = Integer.parseInt(dd[1]);
					}
				} else if(starship != null){
					x = starship.sectorX;
					y = starship.sectorY;
				}				
				// Negative coordinates skip the spawn, but the base handling still runs for the
				// pass.
				if(x >= 0 && y >= 0) {
					if(simple) {
						Explosions.spawnThreatArea(x, y, radiusMin, radiusMax, threatMin, threatMax);
					}
					else {
						int threat = DataFiles.randomInt(threatMin, threatMax);
						Explosions.spawnThreat(x, y, DataFiles.randomInt(radiusMin, radiusMax), threat);
					}
				}
				super.execute(starship, ships, entity, parameters);
			}				
		}
		return parameters;
	}
	
	@Override
	public void setParameter(String param, String value) {
		if(param.equalsIgnoreCase("random_sector")) {
			randomSector = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		}
		else if(param.equalsIgnoreCase("simple")) {
			simple = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		}
		else if(param.equalsIgnoreCase("sector")) {
			sector = value;
		}
		else if(param.equalsIgnoreCase("range_min")) {
			// Numeric keys are parsed at once, so a non-integer value throws NumberFormatException
			// during setup.
			rangeMin = Integer.parseInt(value);
		}
		else if(param.equalsIgnoreCase("range_max")) {
			rangeMax = Integer.parseInt(value);
		}
		else if(param.equalsIgnoreCase("area_start")) {
			String[] dd = value.split(":");
			if(dd.length == 2) {
				areaStart = new Point(Integer.parseInt(dd[0]), Integer.parseInt(dd[1]));
			}
		}
		else if(param.equalsIgnoreCase("area_end")) {
			String[] dd = value.split(":");
			if(dd.length == 2) {
				areaEnd = new Point(Integer.parseInt(dd[0]), Integer.parseInt(dd[1]));
			}
		}
		else if(param.equalsIgnoreCase("radius_min")) {
			radiusMin = Integer.parseInt(value);
		}
		else if(param.equalsIgnoreCase("radius_max")) {
			radiusMax = Integer.parseInt(value);
		}
		else if(param.equalsIgnoreCase("threat_min")) {
			threatMin = Integer.parseInt(value);
		}
		else if(param.equalsIgnoreCase("threat_max")) {
			threatMax = Integer.parseInt(value);
		}
		else {
			super.setParameter(param, value);
		}
	}
}
