/*
 * Spawns groups of ships into a sector a random number of times per run, then hands each pass on
 * to the base ScriptEvent handling. Each pass picks a target sector: a random point in a clamped
 * area, a resolved sector expression, or the sector passed in. It may then move the pick by a
 * random range around that sector, check conditions there, and spawn every group or one random
 * group. The chosen sector and the created ships are stored in the shared parameters map, and the
 * sector picked in one pass becomes the starting sector for the next.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.DataFiles;

public class AddShipEvent extends ScriptEvent {
	/**
	 * Empty strings by default, so the isEmpty checks in execute need no null check; both are
	 * resolved through resolveText and parsed as integers.
	 */
	public String rangeMin = "", rangeMax = "";
	public String sector, areaStart, areaEnd;
	public ArrayList<ShipSpawnRule> shipGroups = new ArrayList<>();
	
	public boolean randomSector, randomShip;
	/**
	 * When true, chained events get the ships created in that pass instead of the ships passed
	 * into execute.
	 */
	private boolean chainEvents2;
	
	public AddShipEvent() {
		type = EventType.SPAWN_SHIP;
	}

	@Override
	public HashMap<String, Object> execute(Sector starship,
			List<Ship> ships, List<Crewman> entity,
			HashMap<String, Object> parameters) {
		// A crewman or ship is used as context for resolving expressions only when exactly one is
		// given; otherwise the context stays null.
		Crewman u = null;
		Ship s = null;
		if(entity != null && entity.size() == 1) {
			u = entity.get(0);
		}
		if(ships != null && ships.size() == 1) {
			s = ships.get(0);
		}
		// Number of passes, drawn from minEventQty and maxEventQty; zero passes returns parameters
		// untouched.
		int n = DataFiles.randomInt(minEventQty, maxEventQty);
		for(int i = 0; i < n; i++) {
			if(randomSector) {
				int x0 = 0, x1 = DataFiles.mapWidth(), y0 = 0, y1 = DataFiles.mapHeight();
				// The area applies only when both expressions are non-empty and both resolve;
				// corners may come in any order and are clamped to the map, so start (12,3) and
				// end (5,40) on a map 32 high give x 5..12 and y 3..32.
				if(areaStart != null && areaEnd != null && !areaStart.isEmpty() && !areaEnd.isEmpty()) {
					Point p = DataFiles.resolvePoint(areaStart, u, u, s, starship);
					Point p1 = DataFiles.resolvePoint(areaEnd, u, u, s, starship);
					if(p != null && p1 != null) {
						x0 = Math.max(0, Math.min(p.x, p1.x));
						x1 = Math.min(DataFiles.mapWidth(), Math.max(p.x, p1.x));
						y0 = Math.max(0, Math.min(p.y, p1.y));
						y1 = Math.min(DataFiles.mapHeight(), Math.max(p.y, p1.y));
					}
				}
				int x = DataFiles.randomInt(x0, x1);
				int y = DataFiles.randomInt(y0, y1);
				// Reassigning starship makes the picked sector the base for the range step and for
				// later passes.
				starship =  DataFiles.getSector(new Point(x, y), starship, false, parameters);
			}
			else if(sector != null && !sector.isEmpty()) {
				Point p = DataFiles.resolvePoint(sector, u, u, s, starship);
				if(p != null) {
					int x = p.x, y = p.y;
					starship =  DataFiles.getSector(new Point(x, y), starship, false, parameters);
				}
			}
			// Runs when at least one range bound is set; a blank bound counts as 0.
			if(starship != null && (!rangeMin.isEmpty() && !rangeMin.isEmpty() 
					|| !rangeMax.isEmpty() && !rangeMax.isEmpty())) {		
				String val = resolveText(rangeMin, u, u, s, starship, parameters);
				String val2 = resolveText(rangeMax, u, u, s, starship, parameters);
				int rg0 = 0, rg1 = 0;
				if(val != null && !val.isEmpty()) {
					// A resolved value that is not an integer throws NumberFormatException here.
					rg0 = Integer.parseInt(val);
				}
				if(val2 != null && !val2.isEmpty()) {
					rg1 = Integer.parseInt(val2);
				}
				// Each side gets its own draw and is clamped to the map: for sectorX 10, draws of
				// 3 and 5 give x from 7..15, and for sectorX 1 a draw of 3 clamps the low side to
				// 0.
				int x0 = Math.max(0, starship.sectorX - DataFiles.randomInt(rg0, rg1));
				int x1 = Math.min(DataFiles.mapWidth(), starship.sectorX + DataFiles.randomInt(rg0, rg1));
				int y0 = Math.max(0, starship.sectorY - DataFiles.randomInt(rg0, rg1));
				int y1 = Math.min(DataFiles.mapHeight(), starship.sectorY + DataFiles.randomInt(rg0, rg1));
				int x = DataFiles.randomInt(x0, x1);
				int y = DataFiles.randomInt(y0, y1);
				starship =  DataFiles.getSector(new Point(x, y), starship, false, parameters);
			}			
			// Conditions are checked against the sector picked in this pass, so one pass can be
			// skipped while others spawn.
			if(starship != null && conditionsMet(starship, ships, entity)) {
					putValue(parameters, "[SECTOR]", starship);
					putValue(parameters, "MODIFIED_LEVELS", starship);
					ArrayList<Ship> all = new ArrayList<>();
					// A single random group is picked only when randomShip is set and there are
					// two or more groups; otherwise every group spawns.
					if(randomShip && shipGroups.size() > 1) {
						Random r = new Random();
						ShipSpawnRule pg = shipGroups.get(r.nextInt(shipGroups.size()));
						all.addAll(spawnGroup(pg, starship, u, s, parameters));						
					}
					else {
						for(ShipSpawnRule pg : shipGroups) {
							all.addAll(spawnGroup(pg, starship, u, s, parameters));							
						}
					}
					if(!all.isEmpty()) {
						putValue(parameters, "CREATED_SHIPS", all);
					}
					// Chained events receive either the newly created ships or the original ones
					super.execute(starship, chainEvents2 ? all : ships, entity, parameters);
			}
		}
		return parameters;
	}

	/**
	 * Spawns pg.shipQty ships one by one, places each at its own position and crews it; a null
	 * from spawnShip is skipped, so the list can be shorter than shipQty.
	 */
	private List<Ship> spawnGroup(ShipSpawnRule pg, Sector starship, Crewman u, Ship sh, 
			HashMap<String, Object> parameters) {
		ArrayList<Ship> all = new ArrayList<>();
		for(int k=0; k<pg.shipQty; k++) {
			Ship ship = pg.spawnShip(starship, u, sh, parameters);
			if(ship != null) {
				all.add(ship);
				starship.placeShip(ship, ship.position);
				// Same rule as for ship groups: one random crew template only when there are two
				// or more, otherwise all of them.
				if(pg.randomNpcOnShip && pg.crews.size() > 1) {
					Random r = new Random();
					MobTemplate cg = pg.crews.get(r.nextInt(pg.crews.size()));
					spawnNpcs(cg, ship, starship);
				}
				else {
					for(MobTemplate cg : pg.crews) {
						spawnNpcs(cg, ship, starship);
					}
				}
			}
		}
		return all;
	}
	
	@Override
	public void setParameter(String param, String value) {
		// Flag keys accept "1" or "true" in any case and set false for anything else; keys not
		// listed here go to ScriptEvent.setParameter.
		if(param.equalsIgnoreCase("random_sector")) {
			randomSector = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		}
		else if(param.equalsIgnoreCase("sector")) {
			sector = value;
		}
		else if(param.equalsIgnoreCase("random_ship")) {
			randomShip = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		}
		else if(param.equalsIgnoreCase("range_min")) {
			rangeMin = value;
		}
		else if(param.equalsIgnoreCase("range_max")) {
			rangeMax = value;
		}
		else if(param.equalsIgnoreCase("area_start")) {
			areaStart = value;
		}
		else if(param.equalsIgnoreCase("area_end")) {
			areaEnd = value;
		}
		else if(param.equalsIgnoreCase("chain_events_to_created")) {
			chainEvents2 = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		}
		else {
			super.setParameter(param, value);
		}
	}
}
