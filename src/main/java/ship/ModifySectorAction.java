/*
 * Changes one or more map sectors: it can hide or reveal a sector, set its type, and run child
 * events there. execute repeats a random number of times between minEventQty and maxEventQty. Each
 * round picks a sector, either at random within an area, a range or the whole map, or from a fixed
 * resolved point. The chosen sector becomes the reference for the next round, and every retyped
 * sector is recorded in the cache under MODIFIED_LEVELS.
 */
package ship;

import java.awt.Point;
import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

public class ModifySectorAction extends ScriptEvent{

	public String sectorType;
	public String sector;
	public boolean randomSector;
	public String rangeMin = "";
	public String rangeMax = "";
	public String areaStart = "";
	public String areaEnd = "";
	/**
	 * -1 leaves visibility alone, 0 hides the chosen sector and 1 reveals it.
	 */
	public int visibleToAll = -1;

	public ModifySectorAction() {
		type = EventType.MODIFY_SECTOR;
	}

	@Override
	public HashMap<String, Object> execute(Sector l, List<Ship> s,
			List<Crewman> lcs, HashMap<String, Object> cache) {
		if (conditionsMet(l,s,lcs)) {
			int eventsQty = DataFiles.randomBetween(minEventQty, maxEventQty);
			// each iteration continues from the sector chosen by the previous one
			Sector curLevel = l;
			for (int i = 0; i < eventsQty; i++) {
				if (randomSector) {
					int sx;
					int ex;
					int sy;
					int ey;
					// An explicit area wins over a range, and a range wins over the whole map.
					if (areaStart != null && areaEnd != null && !areaStart.isEmpty() && !areaEnd.isEmpty()) {
						
						Point posS = DataFiles.resolvePoint(areaStart, null, null, null, curLevel);
						Point posE = DataFiles.resolvePoint(areaEnd, null, null, null, curLevel);
						// If either corner fails to resolve, the whole map is used instead.
						if (posS == null || posE == null) {
							posS = new Point(0, 0);
							posE = new Point(DataFiles.getMapWidth(), DataFiles.getMapHeight());
						}
						
						// Corners may come in any order and are clamped to the map; for example,
						// start (5,2) and end (1,8) give x from 1 to 5 and y from 2 to 8.
						sx = Math.max(0, Math.min(posS.x, posE.x));
						ex = Math.min(DataFiles.getMapWidth(), Math.max(posS.x, posE.x));
						sy = Math.max(0, Math.min(posS.y, posE.y));
						ey = Math.min(DataFiles.getMapHeight(), Math.max(posS.y, posE.y));
					} else if (curLevel != null &&
							(!rangeMin.isEmpty() && !rangeMin.isEmpty() ||
							(!rangeMax.isEmpty() && !rangeMax.isEmpty()))) {
						String rmincount = ScriptEvent.resolveText(rangeMin, null, null, null, curLevel, cache);
						String rmaxcount = ScriptEvent.resolveText(rangeMax, null, null, null, curLevel, cache);
						int rmin = 0;
						int rmax = 0;
						if (rmincount != null && !rmincount.isEmpty()) rmin = Integer.parseInt(rmincount);
						if (rmaxcount != null && !rmaxcount.isEmpty()) rmax = Integer.parseInt(rmaxcount);
						// Each side draws its own offset, so the box can be lopsided. For example,
						// with the sector at x=3 and a range of 1 to 2, sx is 3 minus one draw and
						// ex is 3 plus another, and sx is clamped at 0.
						sx = Math.max(0, curLevel.sectorX - DataFiles.randomBetween(rmin, rmax));
						ex = Math.min(DataFiles.getMapWidth(), curLevel.sectorX + DataFiles.randomBetween(rmin, rmax));
						sy = Math.max(0, curLevel.sectorY - DataFiles.randomBetween(rmin, rmax));
						ey = Math.min(DataFiles.getMapHeight(), curLevel.sectorY + DataFiles.randomBetween(rmin, rmax));
					} else {
						sx = 0;
						ex = DataFiles.getMapWidth();
						sy = 0;
						ey = DataFiles.getMapHeight();
					}
					int level = DataFiles.randomBetween(sx, ex);
					int y = DataFiles.randomBetween(sy, ey);
					// The random point is turned into a sector relative to the current one, and
					// that sector becomes the base for the next round.
					curLevel = DataFiles.getSector(new Point(level, y), curLevel, false, cache);
				} else if (sector != null && !sector.isEmpty()) {
					Point target = DataFiles.resolvePoint(sector, null, null, null, curLevel);
					// An unresolved point keeps the previous sector.
					if (target != null) {
						curLevel = DataFiles.getSector(new Point(target.x, target.y), curLevel, false, cache);
					}
				}
				// A null sector skips this round's visibility, type change and child events, and
				// the next round then starts from null.
				if (curLevel == null) continue;
				if (visibleToAll == 0) {
					DataFiles.hideSector(new Point(curLevel.sectorX, curLevel.sectorY));
				}
				if (visibleToAll == 1) {
					DataFiles.revealSector(new Point(curLevel.sectorX, curLevel.sectorY));
				}
				if (sectorType != null) {
					putValue(cache, "MODIFIED_LEVELS", curLevel);
					// The sector type is resolved against the sector being changed, and its
					// modules are reloaded after the type is set.
					int type = resolveInt(sectorType, null, null, curLevel, cache);
					DataFiles.setSectorType(curLevel.sectorX, curLevel.sectorY, type);
					curLevel.loadModules();
				}
				// Child events run once per round, each time with that round's sector.
				super.execute(curLevel, s, lcs, cache);
			}
		}
		return cache;
	}

	@Override
	public void setParameter(String par, String val) {
		if (par.equalsIgnoreCase("random_sector")) {
			 randomSector = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
		} else if (par.equalsIgnoreCase("sector")) {
			sector = val;
		} else if (par.equalsIgnoreCase("range_min")) {
			rangeMin = val;
		} else if (par.equalsIgnoreCase("range_max")) {
			rangeMax = val;
		} else if (par.equalsIgnoreCase("area_start")) {
			areaStart = val;
		} else if (par.equalsIgnoreCase("area_end")) {
			areaEnd = val;
		} else if (par.equalsIgnoreCase("sector_type")) {
			sectorType = val;
		} else if (par.equalsIgnoreCase("visible_to_all")) {
			// A non-numeric value throws NumberFormatException.
			visibleToAll = Integer.parseInt(val);
		} else {
			super.setParameter(par, val);
		}
	}
}
