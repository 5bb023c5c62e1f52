/*
 * Spawns debris into sectors as a scripted event. Once the inherited conditions pass, it repeats a
 * drawn number of times: pick a sector, record it in params, spawn debris there, then run the
 * inherited execute. The sector is either random (within an area, within a radius of the current
 * sector, or anywhere on the map) or parsed from a fixed sector string. The sec variable carries
 * over between repetitions, so a radius pick is centred on the sector loaded in the round before.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.DataFiles;

public class DebrisSpawnEvent extends ScriptEvent {

  public String sector;
  public boolean randomSector;
  public boolean randomDebris;
  public int rangeMin;
  public int rangeMax;
  public Point areaStart;
  public Point areaEnd;

  /**
   * Debris entries spawned in each repetition: all of them, or one random entry when randomDebris
   * is set and there are at least two.
   */
  public ArrayList<DebrisSpawn> debris = new ArrayList<DebrisSpawn>();

  public DebrisSpawnEvent() {
    super();
    this.type = EventType.SPAWN_DEBRIS;
  }

  @Override
  public HashMap<String, Object> execute(Sector sec, List<Ship> ships, List<Crewman> crew, HashMap<String, Object> params) {

    if (conditionsMet(sec, ships, crew)) {
      int ttimes = DataFiles.randomRange(this.minEventQty, this.maxEventQty);
      for (int i = 0; i < ttimes; i++) {
        if (this.randomSector) {
          int startX = 0;
          int endX = DataFiles.getMapWidth();
          int startY = 0;
          int endY = DataFiles.getMapHeight();
          // Area bounds win over the radius. Each axis is ordered with min/max and clamped to the
          // map, so areaStart (5,2) with areaEnd (1,8) gives x 1..5 and y 2..8. With neither an
          // area nor a range, the whole map is the pool.
          if (this.areaStart != null && this.areaEnd != null) {
            startX = Math.max(0, Math.min(this.areaStart.x, this.areaEnd.x));
            endX = Math.min(DataFiles.getMapWidth(), Math.max(this.areaStart.x, this.areaEnd.x));
            startY = Math.max(0, Math.min(this.areaStart.y, this.areaEnd.y));
            endY = Math.min(DataFiles.getMapHeight(), Math.max(this.areaStart.y, this.areaEnd.y));
          } else if (sec != null && (this.rangeMin > 0 || this.rangeMax > 0)) {
            // Each of the four edges draws its own offset with randomRange(rangeMin, rangeMax), so
            // the box can be lopsided; for example, sector x 10 with offsets 3 and 1 gives x
            // 7..11.
            startX = Math.max(0, sec.sectorX - DataFiles.randomRange(this.rangeMin,this.rangeMax));
            endX = Math.min(DataFiles.getMapWidth(), sec.sectorX + DataFiles.randomRange(this.rangeMin, this.rangeMax));
            startY = Math.max(0, sec.sectorY - DataFiles.randomRange(this.rangeMin, this.rangeMax));
            endY = Math.min(DataFiles.getMapHeight(), sec.sectorY + DataFiles.randomRange(this.rangeMin, this.rangeMax));
          }
          int x = DataFiles.randomRange(startX, endX);
          int y = DataFiles.randomRange(startY, endY);
          sec = DataFiles.loadSector(new Point(x, y), sec, false, params);
        } else if (this.sector != null) {
          Point p = DataFiles.parseSector(this.sector,null,null,null,sec);
          if (p != null) {
            int x = p.x;
            int y = p.y;
            sec = DataFiles.loadSector(new Point(x, y), sec, false, params);
          }
        }
        // A failed load skips spawning and chaining for this repetition only. With randomSector
        // off and no sector string, the incoming sector is used unchanged.
        if (sec == null) {
          continue;
        }
        this.putValue(params, "[SECTOR]", sec);
        this.putValue(params, "MODIFIED_LEVELS", sec);
        if (this.randomDebris && debris.size() > 1) {
          Random rand = new Random();
          int index = rand.nextInt(debris.size());
          this.spawnDebris(debris.get(index), sec, ships); 
        } else {
          for (DebrisSpawn debs : debris) {
            this.spawnDebris(debs, sec, ships); 
          }
        }
        super.execute(sec, ships, crew, params); 
      }
    }
    return params;
  }

  @Override
  public void setParameter(String k, String v) {
    // Boolean keys are true only for "1" or "true" in any case. Area points must be "x:y"; other
    // shapes are ignored, and non-numeric parts throw NumberFormatException. Unknown keys go to
    // the superclass.
    if (k.equalsIgnoreCase("random_sector")) {
      this.randomSector = ("1".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v));
    } else if (k.equalsIgnoreCase("sector")) {
      this.sector = v;
    } else if (k.equalsIgnoreCase("random_debris")) {
      this.randomDebris = ("1".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v));
    } else if (k.equalsIgnoreCase("range_min")) {
      this.rangeMin = Integer.parseInt(v);
    } else if (k.equalsIgnoreCase("range_max")) {
      this.rangeMax = Integer.parseInt(v);
    } else if (k.equalsIgnoreCase("area_start")) {
      String[] parts = v.split(":");
      if (parts.length == 2) {
        this.areaStart = new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
      }
    } else if (k.equalsIgnoreCase("area_end")) {
      String[] parts = v.split(":");
      if (parts.length == 2) {
        this.areaEnd = new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
      }
    } else {
      super.setParameter(k, v);
    }
  }
}
