/*
 * When the filter matches, repeats a random count between minQty and maxQty: each pass picks a
 * target sector, optionally hides or reveals it, optionally changes its level and reloads its
 * modules, then runs the chained events for it. With random_sector the target is drawn from an
 * area, from a range around the current target, or from the whole map; otherwise a fixed sector
 * coordinate can be given. Without either setting, the passed sector is reused.
 */
package ship;

import java.awt.Point;
import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;

public class ModifySectorEvent extends BaseEvent {
  public String sectorType;
  public String sector;
  public boolean randomSector;
  public String rangeMin = "";
  public String rangeMax = "";
  public String areaStart = "";
  public String areaEnd = "";
  /**
   * -1 leaves visibility alone; 0 hides and 1 reveals the target sector.
   */
  public int visibleToAll = -1;

  public ModifySectorEvent() {
    type = EventType2.MODIFY_SECTOR;
  }

  @Override
  public HashMap<String, Object> execute(Sector3 sector2, List<Ship2> ships, List<Crewman2> crew, HashMap<String, Object> eventParameters) {
    if (matchesAll(sector2, ships, crew)) {
      int amount = GameConfig.randomInt(this.minQty, this.maxQty);
      // each repetition starts from the sector chosen by the previous one
      Sector3 targetSector = sector2;
      for (int i = 0; i < amount; i++) {
        if (randomSector) {
          int startX = 0;
          int endX = GameConfig.getMapWidth();
          int startY = 0;
          int endY = GameConfig.getMapHeight();
          // Area bounds beat range bounds; corners are ordered and clamped to the map, so start
          // (5,9) with end (2,3) gives x 2 to 5 and y 3 to 9.
          if (areaStart != null && areaEnd != null && !areaStart.isEmpty() && !areaEnd.isEmpty()) {
            Point start = GameConfig.parsePoint(areaStart, null, null, null, targetSector);
            Point end = GameConfig.parsePoint(areaEnd, null, null, null, targetSector);
            if (start != null && end != null) {
              startX = Math.max(0, Math.min(start.x, end.x));
              endX = Math.min(GameConfig.getMapWidth(), Math.max(start.x, end.x));
              startY = Math.max(0, Math.min(start.y, end.y));
              endY = Math.min(GameConfig.getMapHeight(), Math.max(start.y, end.y));
            }
          }
          else if (targetSector != null) {
            if ((!rangeMin.isEmpty() && !rangeMin.isEmpty()) || (!rangeMax.isEmpty() && !rangeMax.isEmpty())) {
              String rangeMinStr = resolveText(rangeMin, null, null, null, targetSector, eventParameters);
              String rangeMaxStr = resolveText(rangeMax, null, null, null, targetSector, eventParameters);
              // A blank resolved bound stays 0.
              int min = 0, max = 0;
              if (rangeMinStr != null && !rangeMinStr.isEmpty()) {
                min = Integer.parseInt(rangeMinStr);
              }
              if (rangeMaxStr != null && !rangeMaxStr.isEmpty()) {
                max = Integer.parseInt(rangeMaxStr);
              }
              // Each edge draws its own distance between min and max, so the box can be lopsided:
              // sector x 10 with min 1 and max 3 gives startX 7 to 9 and endX 11 to 13 before
              // clamping.
              startX = Math.max(0, targetSector.sectorX - GameConfig.randomInt(min, max));
              endX = Math.min(GameConfig.getMapWidth(), targetSector.sectorX + GameConfig.randomInt(min, max));
              startY = Math.max(0, targetSector.sectorY - GameConfig.randomInt(min, max));
              endY = Math.min(GameConfig.getMapHeight(), targetSector.sectorY + GameConfig.randomInt(min, max));
            }
          }

          int randomX = GameConfig.randomInt(startX, endX);
          int randomY = GameConfig.randomInt(startY, endY);
          // getSectorAt may yield null, in which case the visibility, level and chaining steps
          // below are skipped for this pass.
          targetSector = GameConfig.getSectorAt(new Point(randomX, randomY), targetSector, false, eventParameters);
        }
        else if (sector != null && !sector.isEmpty()) {
          // If the text does not parse to a point, the target stays as it was.
          Point point = GameConfig.parsePoint(sector, null, null, null, targetSector);
          if (point != null) {
            targetSector = GameConfig.getSectorAt(new Point(point.x, point.y), targetSector, false, eventParameters);
          }
        }
        if (targetSector != null) {
          if (visibleToAll == 0) GameConfig.hideSector(new Point(targetSector.sectorX, targetSector.sectorY));
          if (visibleToAll == 1) GameConfig.revealSector(new Point(targetSector.sectorX, targetSector.sectorY));
          if (sectorType != null) {
            // Only sectors whose level changes are recorded in MODIFIED_LEVELS.
            this.mergeValue(eventParameters, "MODIFIED_LEVELS", targetSector);
            int type = resolveInt(sectorType, null, null, targetSector, eventParameters);
            GameConfig.setSectorLevel(targetSector.sectorX, targetSector.sectorY, type);
            // Modules are reloaded only after the new level has been stored.
            targetSector.loadModules();
          }
          // Chained events run once per pass, with that pass's sector.
          super.execute(targetSector, ships, crew, eventParameters);
        }
      }
    }
    return eventParameters;
  }

  @Override
  public void setParameter(String name, String value) {
    if (name.equalsIgnoreCase("random_sector")) {
      randomSector = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }
    else if (name.equalsIgnoreCase("sector")) {
      sector = value;
    }
    else if (name.equalsIgnoreCase("range_min")) {
      rangeMin = value;
    }
    else if (name.equalsIgnoreCase("range_max")) {
      rangeMax = value;
    }
    else if (name.equalsIgnoreCase("area_start")) {
      areaStart = value;
    }
    else if (name.equalsIgnoreCase("area_end")) {
      areaEnd = value;
    }
    else if (name.equalsIgnoreCase("sector_type")) {
      sectorType = value;
    }
    else if (name.equalsIgnoreCase("visible_to_all")) {
      // Integer.parseInt throws on non-numeric text.
      visibleToAll = Integer.parseInt(value);
    }
    else super.setParameter(name, value);
  }


}
