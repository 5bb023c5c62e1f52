/*
 * Spawns NPCs from templates as a scripted event. Once the inherited conditions pass, it repeats a
 * drawn number of times: choose a sector, record it in params, pick one target ship, spawn the
 * templates against it, then run the inherited execute. The sector is a random area pick, a radius
 * around the current sector, or a resolved sector expression. The sector carries over between
 * repetitions, and chained events receive either the incoming crew or the NPCs just created.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.DataFiles;

public class NpcSpawnEvent extends ScriptEvent {

  /**
   * When true, chained events get the crew spawned in this repetition instead of the crew passed
   * to execute.
   */
  private boolean chainEventsToCreated;
  public String sector;
  public boolean randomSector;
  public boolean randomNpc;
  public int rangeMin;
  public int rangeMax;
  public Point areaStart;
  public Point areaEnd;

  /**
   * Ship name expression; when non-empty it takes priority over the ship and crew lists for
   * choosing the target.
   */
  public String forShipName;

  public ArrayList<MobTemplate> npcs = new ArrayList<MobTemplate>();

  public NpcSpawnEvent() {
    super();
    this.type = EventType.SPAWN_NPC;
  }

  @Override
  @SuppressWarnings("unchecked")
  public HashMap<String, Object> execute(Sector sec, List<Ship> ships, List<Crewman> crew, HashMap<String, Object> params) {

    if (conditionsMet(sec, ships, crew)) {
      // A lone crewman or ship becomes the context for resolveText; with zero or several, null is
      // passed instead.
      Crewman mob = null;
      if (crew != null && crew.size() == 1) {
        mob = crew.get(0);
      }
      Ship shp = null;
      if (ships != null && ships.size() == 1) {
        shp = ships.get(0);
      }
      int ttimes = DataFiles.randomRange(this.minEventQty, this.maxEventQty);
      for (int i = 0; i < ttimes; i++) {
        if (this.randomSector) {
          int startX = 0;
          int endX = DataFiles.getMapWidth();
          int startY = 0;
          int endY = DataFiles.getMapHeight();
          // Same bounds rule as for debris: an area wins, ordered and clamped to the map;
          // otherwise a radius around the current sector; otherwise the whole map.
          if (this.areaStart != null && this.areaEnd != null) {
            startX = Math.max(0, Math.min(this.areaStart.x, this.areaEnd.x));
            endX = Math.min(DataFiles.getMapWidth(), Math.max(this.areaStart.x, this.areaEnd.x));
            startY = Math.max(0, Math.min(this.areaStart.y, this.areaEnd.y));
            endY = Math.min(DataFiles.getMapHeight(), Math.max(this.areaStart.y, this.areaEnd.y));
          } else if (sec != null && (this.rangeMin > 0 || this.rangeMax > 0)) {
            startX = Math.max(0, sec.sectorX - DataFiles.randomRange(this.rangeMin,this.rangeMax));
            endX = Math.min(DataFiles.getMapWidth(), sec.sectorX + DataFiles.randomRange(this.rangeMin, this.rangeMax));
            startY = Math.max(0, sec.sectorY - DataFiles.randomRange(this.rangeMin, this.rangeMax));
            endY = Math.min(DataFiles.getMapHeight(), sec.sectorY + DataFiles.randomRange(this.rangeMin, this.rangeMax));
          }
          int x = DataFiles.randomRange(startX, endX);
          int y = DataFiles.randomRange(startY, endY);
          sec = DataFiles.loadSector(new Point(x, y), sec, false, params);
        } else if (this.sector != null) {
          // The sector string is resolved against the context first, so it may hold placeholders
          // before parsing.
          Point p = DataFiles.parseSector(resolveText(this.sector, mob, mob, shp, sec, params),mob,mob,shp,sec);
          if (p != null) {
            int x = p.x;
            int y = p.y;
            sec = DataFiles.loadSector(new Point(x, y), sec, false, params);
          }
        }
        if (sec == null) {
          continue;
        }
        this.putValue(params, "[SECTOR]", sec);
        this.putValue(params, "MODIFIED_LEVELS", sec);
        // find target for NPC
        List<Ship> targetList = null;
        // Target priority is ships named by forShipName in the chosen sector, then the given
        // ships, then ships in the sector holding any given crewman. Each crewman's lookup is
        // appended, so a ship returned for two crewmen appears twice and is twice as likely to be
        // picked.
        if (this.forShipName != null && !this.forShipName.isEmpty()) {
          targetList = sec.getShipsByName(resolveText(this.forShipName, mob, mob, shp, sec, params));
        } else if (ships != null && !ships.isEmpty()) {
          targetList = ships;
        } else if (crew != null && !crew.isEmpty()) {
          // find ships containing the given crew members
          targetList = new ArrayList<Ship>();
          for (Crewman c : crew) {
            ArrayList<Ship> ret = sec.getShipsContaining(c.name);
            if (ret != null) {
              targetList.addAll(ret);
            }
          }
        }
        // targetShip stays null when no candidate exists, and spawnNpcs is still called with it.
        Ship targetShip = null;
        if (targetList != null && !targetList.isEmpty()) {
          int index = 0;
          if (targetList.size() > 1) {
            Random rand = new Random();
            index = rand.nextInt(targetList.size());
          }
          targetShip = targetList.get(index);
        }
        // spawn NPC
        List<Crewman> createdCrew = new ArrayList<Crewman>();
        // Only one random template is used when randomNpc is set and two or more exist; otherwise
        // every template spawns. An empty list spawns nothing but still chains.
        if (this.randomNpc && npcs.size() > 1) {
          Random rand = new Random();
          int index = rand.nextInt(npcs.size());
          createdCrew.addAll(spawnNpcs(npcs.get(index), targetShip, sec));
        } else {
          for (MobTemplate npc : npcs) {
            List<Crewman> nlist = spawnNpcs(npc, targetShip, sec);
            createdCrew.addAll(nlist);
          }
        }
        super.execute(sec, ships, this.chainEventsToCreated ? createdCrew : crew, params); 
      }
    }
    return params;
  }

  @Override
  public void setParameter(String k, String v) {
    // Booleans are true only for "1" or "true" in any case. Area points need "x:y"; other shapes
    // are ignored. Unrecognised keys fall through to the superclass.
    if (k.equalsIgnoreCase("random_sector")) {
      this.randomSector = ("1".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v));
    } else if (k.equalsIgnoreCase("for_ship_name")) {
      this.forShipName = v;
    } else if (k.equalsIgnoreCase("sector")) {
      this.sector = v;
    } else if (k.equalsIgnoreCase("random_npc")) {
      this.randomNpc = ("1".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v));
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
    } else if (k.equalsIgnoreCase("chain_events_to_created")) {
      this.chainEventsToCreated = ("1".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v));
    } else {
      super.setParameter(k, v);
    }
  }
}
