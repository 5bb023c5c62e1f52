/*
 * Spawns debris in one or more sectors. Each of minQty to maxQty repetitions picks a target sector
 * in one of three ways: at random within a fixed area, within a range around the current sector,
 * or across the whole map. Otherwise it takes the sector parsed from the sector text. It records
 * the sector in the context under "[SECTOR]" and "MODIFIED_LEVELS", spawns one random debris entry
 * or all of them there, and runs the chained events with that sector.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.GameConfig;

public class SpawnDebrisAction extends BaseEvent {
    public boolean randomSector;
    public boolean randomDebris;
    public String sector;
    public int rangeMin;
    public int rangeMax;
    public Point areaStart;
    public Point areaEnd;
    public ArrayList<DebrisEvent> debris = new ArrayList<DebrisEvent>();

    public SpawnDebrisAction() {
	this.type = EventType2.SPAWN_DEBRIS;
    }

    @Override
    public HashMap<String, Object> execute(Sector3 origin, List<Ship2> ships, List<Crewman2> crewmen, HashMap<String,Object> context) {
	if (matchesAll(origin, ships, crewmen)) {
	    int repeat = GameConfig.randomInt(minQty, maxQty);
	    // the sector chosen in one repetition is the origin of the next one
	    Sector3 eventSector = origin;

	    for (int i=0; i<repeat; i++) {

		if (randomSector) {
		    int minX = 0;
		    int maxX = GameConfig.getMapWidth();
		    int minY = 0;
		    int maxY = GameConfig.getMapHeight();

		    // Start and end are ordered with min and max and clamped to the map, so start 10:2
		    // with end 4:8 gives x 4 to 10 and y 2 to 8.
		    if (areaStart != null && areaEnd != null) {
			minX = Math.max(0, Math.min(areaStart.x, areaEnd.x));
			maxX = Math.min(GameConfig.getMapWidth(), Math.max(areaStart.x, areaEnd.x));
			minY = Math.max(0, Math.min(areaStart.y, areaEnd.y));
			maxY = Math.min(GameConfig.getMapHeight(), Math.max(areaStart.y, areaEnd.y));
		    } else if (eventSector != null && (this.rangeMin > 0 || this.rangeMax > 0)) {
			minX = Math.max(0, eventSector.sectorX - GameConfig.randomInt(rangeMin, rangeMax));
			maxX = Math.min(GameConfig.getMapWidth(), eventSector.sectorX + GameConfig.randomInt(rangeMin, rangeMax));
			minY = Math.max(0, eventSector.sectorY - GameConfig.randomInt(rangeMin, rangeMax));
			maxY = Math.min(GameConfig.getMapHeight(), eventSector.sectorY + GameConfig.randomInt(rangeMin, rangeMax));
		    }

		    int localX = GameConfig.randomInt(minX, maxX);
		    int localY = GameConfig.randomInt(minY, maxY);
		    // If no sector is found, this repetition spawns nothing, and the next repetition has
		    // no origin, so it falls back to the whole map.
		    eventSector = GameConfig.getSectorAt(new Point(localX, localY), eventSector, false, context);

		} else if (sector != null) {
		    // When the text cannot be parsed, the previous event sector is kept.
		    Point coords = GameConfig.parsePoint(sector, null, null, null, eventSector);
		    if (coords != null) {
			int localX = coords.x;
			int localY = coords.y;
			eventSector = GameConfig.getSectorAt(new Point(localX, localY), eventSector, false, context);
		    }
		}

		if (eventSector != null) {
		    super.mergeValue(context, "[SECTOR]", eventSector);
		    super.mergeValue(context, "MODIFIED_LEVELS", eventSector);

		    // A single entry spawns the same way in either mode.
		    if (randomDebris && debris.size() > 1) {
			int rnd = new Random().nextInt(debris.size());
			spawnDebris(debris.get(rnd), eventSector, ships);
		    } else {
			for (DebrisEvent d : debris)
			    spawnDebris(d, eventSector, ships);
		    }
		    super.execute(eventSector, ships, crewmen, context);
		}
	    }
	}
	return context;
    }

    @Override
    public void setParameter(String name, String value) {
	if (name.equalsIgnoreCase("random_sector"))
	    this.randomSector = ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
	else if (name.equalsIgnoreCase("sector"))
	    this.sector = value;
	else if (name.equalsIgnoreCase("random_debris"))
	    this.randomDebris = ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
	else if (name.equalsIgnoreCase("range_min"))
	    this.rangeMin = Integer.parseInt(value);
	else if (name.equalsIgnoreCase("range_max"))
	    this.rangeMax = Integer.parseInt(value);
	else if (name.equalsIgnoreCase("area_start")) {
	    // Area values must be "x:y"; other shapes are ignored, and non-numeric parts throw
	    // NumberFormatException.
	    String[] pos = value.split(":");
	    if (pos.length == 2)
		this.areaStart = new Point(Integer.parseInt(pos[0]), Integer.parseInt(pos[1]));
	} else if (name.equalsIgnoreCase("area_end")) {
	    String[] pos = value.split(":");
	    if (pos.length == 2)
		this.areaEnd = new Point(Integer.parseInt(pos[0]), Integer.parseInt(pos[1]));
	} else
	    super.setParameter(name, value);
    }
}
