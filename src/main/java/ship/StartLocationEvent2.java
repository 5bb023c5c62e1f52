/*
 * Registers start locations with DataFiles for a named location and race when the event's
 * conditions hold. Conditions are checked once, then each of a random number of passes picks a
 * sector from a clamped random area or a resolved sector expression. A location is added at that
 * sector with a random position or the resolved pos point; when no sector is found, a random start
 * location is added instead. Each pass ends with the base ScriptEvent handling.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.Vector2D;

public class StartLocationEvent2 extends ScriptEvent {
	public String locationName;
	public ShipStats race;
	public String sector;
	public boolean randomSector;	
	public boolean fixedArea;
	public Point areaStart;
	public Point areaEnd;
	public boolean randomPos;
	public String pos;
	public ArrayList<ShipSpawnRule> shipGroups = new ArrayList<>();
	
	public StartLocationEvent2() {
		this.type = EventType.START_LOCATION;
	}

	@Override
	public HashMap<String, Object> execute(Sector starship,
			List<Ship> ships, List<Crewman> entity,
			HashMap<String, Object> parameters) {
		if(conditionsMet(starship, ships, entity)) {
			Crewman u = null;
			Ship s = null;
			if(entity != null && entity.size() == 1) {
				u = entity.get(0);
			}
			if(ships != null && ships.size() == 1) {
				s = ships.get(0);
			}
			// Declared outside the loop, so a sector found in one pass is reused by later passes
			// whose expression fails to resolve; -1 marks no sector yet.
			int x = -1, y = -1;
			int n = DataFiles.randomInt(minEventQty, maxEventQty);
			for(int i = 0; i < n; i++) {
				if(randomSector) {
					int x0 = 0, x1 = DataFiles.mapWidth(), y0 = 0, y1 = DataFiles.mapHeight();
					// The area here is fixed points parsed in setParameter; corners in any order
					// are clamped to the map.
					if(areaStart != null && areaEnd != null) {					
						x0 = Math.max(0, Math.min(areaStart.x, areaEnd.x));
						x1 = Math.min(DataFiles.mapWidth(), Math.max(areaStart.x, areaEnd.x));
						y0 = Math.max(0, Math.min(areaStart.y, areaEnd.y));
						y1 = Math.min(DataFiles.mapHeight(), Math.max(areaStart.y, areaEnd.y));
					}
					x = DataFiles.randomInt(x0, x1);
					y = DataFiles.randomInt(y0, y1);
				}
				else if(sector != null && !sector.isEmpty()) {
					Point p = DataFiles.resolvePoint(sector, u, u, s, starship);
					if(p != null) {
						x = p.x;
						y = p.y;
					}
				}
				// Negative coordinates mean no sector was chosen and fall back to a random start
				// location for the same name and race.
				if(x >= 0 && y >= 0) {
					Vector2D v;
					if(randomPos) {	
						v = DataFiles.randomPosition();
					}			
					else {
						v = DataFiles.toVector(DataFiles.resolvePoint(pos, u, u, s, starship));
					}
					DataFiles.addStartLocation(locationName, race, new Point(x, y), v);	
				}
				else {
					DataFiles.addRandomStartLocation(locationName, race);	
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
		else if(param.equalsIgnoreCase("random_pos")) {
			randomPos = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		}
		else if(param.equalsIgnoreCase("sector")) {
			sector = value;
		}
		else if(param.equalsIgnoreCase("area_start")) {
			// Corners use the form x:y, such as "4:7"; a value that does not split into two parts
			// leaves the corner unchanged, and non-numeric parts throw NumberFormatException.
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
		else if(param.equalsIgnoreCase("pos")) {
			pos = value;	
		}
		else if(param.equalsIgnoreCase("location_name")) {
			locationName = value;
		}
		else if(param.equalsIgnoreCase("race")) {
			race = DataFiles.parseRace(value);
		}
		else {
			super.setParameter(param, value);
		}
	}
}
