/*
 * Implements a configurable ship-changing event. setParameter turns text key/value pairs into the
 * fields below, and execute later picks target ships and runs applyToShip on each. Targets come
 * from a sector search when any filter is set; otherwise from the passed ship groups; otherwise
 * from ships linked to the passed crewmen. applyToShip works through resources, position, damage,
 * cargo, installed systems, map, crew, flags, energy, jumps, looks, AI, shops, spawning, event
 * lists and ejections in that fixed order, so later steps see the results of earlier ones.
 * Afterwards the touched sectors are merged into params under MODIFIED_LEVELS and the base event
 * runs.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelBase;
import tk.renvivex.spaceteamserver.Vector2;

/**
 * Each instance holds one configured modification. execute never resets these fields, so every run
 * of the same instance applies the same parsed changes again.
 */
public class ShipModifier2 extends BaseEvent {

	/**
	 * When true, the chained base event receives the modified ships as groups and no crewmen. When
	 * false it receives the original groups and crewmen unchanged.
	 */
	private boolean chainEventsToModified;
	/**
	 * Lets the owner of a crewman's current tile be targeted even when isCrewOrOwner rejects that
	 * crewman. It is read only when allMobShips is false.
	 */
	private boolean ignorePassengerAccess;
	/**
	 * Targets the sector's whole ship list and skips the name, owner, crew, race, class and area
	 * filters passed to findShips.
	 */
	public boolean allSectorShips;
	/**
	 * Text filters resolved through resolveText before being handed to GameConfig.findShips.
	 * Setting any one of them switches target selection to the sector search.
	 */
	public String forShipName, forOwner, forCrewName;
	public Race forRace;
	public ObjectType forShipClass;
	/**
	 * Corners of the area filter, resolved as text the same way as the name filters.
	 */
	public String posAreaStart, posAreaEnd;	
	/**
	 * Percent values. A charge adds that integer share of the matching maximum; a decharge removes
	 * that share, capped at the current amount. Zero or negative values skip the step.
	 */
	public int chargeCapacitor, dechargeCapacitor;
	public int chargeHd, dechargeHd;
	public int chargeEngines, dechargeEngines;
	public int dechargeWeapons, chargeWeapons;
	public int dechargeCloak, chargeCloak;		
	/**
	 * Per-type percentages keyed by system type. A later charge_system_type entry for the same
	 * type overwrites the earlier value.
	 */
	public Map<SystemType, Integer> chargeBySystemType = new HashMap();
	public Map<SystemType, Integer> dechargeBySystemType = new HashMap();
	/**
	 * Same as the type maps but keyed by model text, which is matched through getSystemsNamed.
	 */
	public Map<String, Integer> chargeBySystemModel = new HashMap();
	public Map<String, Integer> dechargeBySystemModel = new HashMap();
	/**
	 * Amount expressions resolved to ints per target by resolveInt. A result of zero skips that
	 * step.
	 */
	public String giveScrap, takeScrap, giveHull, takeHull, giveMaxHull, takeMaxHull;
	public String giveShields, takeShields, giveDrones, takeDrones, giveMissiles, takeMissiles;
	/**
	 * Point expression for moving the ship. It is ignored when randomPos is true.
	 */
	public String position;
	/**
	 * Tri-state switches: -1 leaves the ship as it is, exactly 1 turns the setting on, and any
	 * other non-negative value turns it off.
	 */
	public int safeZone = -1, noSectorEvents = -1;
	/**
	 * Hazard immunity switches follow a different rule: any positive value grants, exactly zero
	 * revokes, and a negative value keeps the ship's current immunity.
	 */
	public int hullHazardImmunity = -1, empHazardImmunity = -1, stormHazardImmunity = -1, fireHazardImmunity = -1;
	/**
	 * Tri-state like safeZone: only 1 enables, other non-negative values disable, and -1 is left
	 * alone.
	 */
	public int freeDoors = -1, freeOxygen = -1, freeMedical = -1, freeSensors = -1;
	public int hackAlert = -1, boardersAlert = -1;
	/**
	 * Booleans set true only for "1" or "true" (ignoring case); any other text sets them false.
	 */
	public boolean repairBreaches, putOutFires, randomPos, addRandomCargo;
	/**
	 * Cargo removal filters. With removeAllSystems false, only the highest matching slot is
	 * removed per entry.
	 */
	public HashSet<SystemType> removeSystemTypesFromCargo = new HashSet();
	/**
	 * A list rather than a set, so the same model can be listed and added more than once.
	 */
	public List<String> addSystemModelsToCargo = new ArrayList();	
	public HashSet<String> removeSystemModelsFromCargo = new HashSet();	
	/**
	 * Installed systems to break with destroyNow or repair with restore, selected by type or by
	 * model text.
	 */
	public HashSet<SystemType> breakSystemTypes = new HashSet(), repairSystemTypes = new HashSet();	
	public HashSet<String> breakSystemModels = new HashSet(), repairSystemModels = new HashSet();		
	public HashSet<SystemType> removeSystemTypes = new HashSet();	
	public HashSet<String> removeSystemModels = new HashSet();
	/**
	 * Installed systems whose names are passed to stowSystem rather than removeSystem.
	 */
	public HashSet<SystemType> uninstallSystemTypes = new HashSet();	
	public HashSet<String> uninstallSystemModels = new HashSet();
	/**
	 * Sector coordinates as "x:y" text. The range parameters expand rectangles into individual
	 * entries in these sets.
	 */
	public HashSet<String> addExploredSectors = new HashSet();
	public HashSet<String> removeExploredSectors = new HashSet();	
	/**
	 * Crew names resolved per target before being added or removed.
	 */
	public HashSet<String> addCrew = new HashSet();
	public HashSet<String> removeCrew = new HashSet();
	public String setOwner;
	public String hyperJumpTarget;
	public String shipColor, shieldColor;
	/**
	 * When crewmen alone drive the event, true takes every ship labeled with the crewman's name.
	 * False takes only the ship the crewman stands on or is found at.
	 */
	public boolean allMobShips = true;
	public String newName;
	/**
	 * AI orders handed to addAis in one call, plus removal filters by AI type and by id.
	 */
	public ArrayList<ConditionalOrder> shipAis = new ArrayList();
	public ArrayList<AiType2> removeShipAiTypes = new ArrayList(); 
	public ArrayList<String> removeShipAiIds = new ArrayList();
	/**
	 * Optional spawner run against each target after all system and cargo changes except ejection.
	 */
	public RandomShipSpawner systemInstaller;
	/**
	 * When true, all installSystemModels go to a single placeFirstSuccessful call. Otherwise each
	 * created model gets its own call.
	 */
	public boolean installRandom;
	public List<String> installSystemModels = new ArrayList();	
	/**
	 * When true, only one randomly chosen entry of installSystemModelsDirect is installed.
	 */
	public boolean installRandomDirect;
	/**
	 * Grid position mapped to model text. A second entry for the same point replaces the first.
	 */
	public Map<Point, String> installSystemModelsDirect = new HashMap();	
	/**
	 * Grid position mapped to a zero-based cargo index; setParameter subtracts one from the number
	 * given in text.
	 */
	public Map<Point, Integer> installFromCargo = new HashMap();
	/**
	 * Cargo ejection filters: by category, and by model key compared exactly (case-sensitive).
	 */
	public HashSet<SystemType> ejectSystemTypesFromCargo = new HashSet();
	public HashSet<String> ejectSystemModelsFromCargo = new HashSet();	
	/**
	 * Direction used for every ejection unless randomEjectDirection draws a new one per launch.
	 */
	public Direction2 ejectDirection = Direction2.DOWN;
	public boolean randomEjectDirection, ejectAllCargo;
	/**
	 * Counts passed to the sector launch calls; zero or negative skips each.
	 */
	public int ejectScrap, ejectMissiles, ejectDrones;
	/**
	 * Defaults to true. When false, each cargo filter entry removes only one slot, and each
	 * installed-system removal set removes only the first system returned.
	 */
	public boolean removeAllSystems = true;
	/**
	 * Refills installed shop systems that are ConsumableItem instances.
	 */
	public boolean restockTraders;
	/**
	 * Tri-state: 1 sets the ship's random death-event flag, other non-negative values clear it, -1
	 * leaves it.
	 */
	public int randomDeathEvent = -1;
	/**
	 * Event ids, stored upper case, appended to the ship's list after removals have run.
	 */
	public List<String> deathEvents = new ArrayList();
	public int randomDamageEvent = -1;
	public List<String> damageEvents = new ArrayList();
	public int randomJumpEvent = -1;
	public List<String> jumpEvents = new ArrayList();
	/**
	 * Passed as removeAll to mergeRemove. It only decides whether removal continues past the first
	 * match; ids still have to appear in the matching removal set.
	 */
	public boolean removeAllDeathEvents;
	public Set<String> removeDeathEvents = new HashSet();
	public boolean removeAllDamageEvents;
	public Set<String> removeDamageEvents = new HashSet();
	public boolean removeAllJumpEvents;
	public Set<String> removeJumpEvents = new HashSet();
	/**
	 * -1 keeps the ship's range; any non-negative value is copied as is. advTractorBeam is
	 * tri-state like the other switches.
	 */
	public int tractorBeamRange = -1;
	public int advTractorBeam = -1;	

	/**
	 * Tags the event as MODIFY_SHIP after the base constructor has run.
	 */
	public ShipModifier2() {
		super();
		this.type = EventType2.MODIFY_SHIP;
	}

	/**
	 * Selects targets, applies the modifications to each, records touched sectors and then chains
	 * the base event. params is mutated in place and the same map is returned.
	 */
	@Override
	public HashMap<String, Object> execute(Sector3 sector, List<Ship2> groups, List<Crewman2> ships, HashMap<String, Object> params) {
		// A crewman or group counts as the source for text resolution only when its list has
		// exactly one entry. With zero or several entries the source is null.
		Crewman2 source = ships != null && ships.size() == 1 ? ships.get(0) : null;
		Ship2 sourceShip = groups != null && groups.size() == 1 ? groups.get(0) : null;
		List<Ship2> tempTargetShips = new ArrayList();
		List<Ship2> targetShips = new ArrayList();
		// The sector search needs a sector, so with a null sector the code falls back to groups or
		// crewmen even when filters are set.
		if(sector != null && (allSectorShips || forShipName != null || forOwner != null || forCrewName != null
				|| forRace != null || forShipClass != null || posAreaStart != null || posAreaEnd != null)) {
			// allSectorShips copies the sector's own list. Otherwise each text filter is resolved
			// with the single crewman passed as both source arguments.
			tempTargetShips.addAll(allSectorShips ? sector.ships : GameConfig.findShips(
					sector, resolveText(forShipName, source, source, sourceShip, sector, params), null, 
					resolveText(forOwner, source, source, sourceShip, sector, params), 
					resolveText(forCrewName, source, source, sourceShip, sector, params),
					resolveText(posAreaStart, source, source, sourceShip, sector, params), 
					resolveText(posAreaEnd, source, source, sourceShip, sector, params), forRace, forShipClass, null));
		} else if(groups != null) {
			// Without filters, the given groups are used as they are. A non-null empty list leaves
			// no targets and also prevents the crewman branch from running.
			tempTargetShips.addAll(groups);
		} else if(ships != null && !ships.isEmpty()) {
			// Crewmen without a map contribute no ships.
			for(Crewman2 sh : ships) {
				if(sh.map != null) {
					if(allMobShips) {
						// Adds every ship labeled with this crewman's name, so one crewman can add
						// several ships.
						tempTargetShips.addAll(sh.map.getShipsByLabel(sh.crewName));						
					} else if(sh.currentTile != null && sh.currentTile.getOwner() != null && (
							sh.currentTile.getOwner().isCrewOrOwner(sh.crewName) || ignorePassengerAccess)) {
						// The tile's owner counts when it lists this crewman as crew or owner, or
						// when passenger access is ignored.
						tempTargetShips.add(sh.currentTile.getOwner());
					} else {
						// Otherwise the map is searched for a ship tied to the crewman's name; no
						// match adds nothing.
						Ship2 g = sh.map.findShipAt(sh.crewName);
						if(g != null) {
							tempTargetShips.add(g);
						}
					}					
				}				
			}
		}
		
		// A set, so each sector is recorded once even when several targets share it.
		HashSet<Sector3> affectedLevels = new HashSet();

		for(Ship2 targetShip : tempTargetShips) {
			// Each candidate must also pass the base event's match conditions, checked against its
			// own sector with only itself as the group.
			if(!matchesAll(targetShip.sector, Arrays.asList(targetShip), ships)) {
				continue;
			}
			if (targetShip != null) {
				// Uses the first crewman even when several are passed. This differs from the
				// resolve source above, which needs exactly one.
				Crewman2 primarySource = null;
				if (ships != null && !ships.isEmpty()) {
					primarySource = ships.get(0);
				}
				applyToShip(targetShip, primarySource, params);
				// Only ships that were actually modified are collected here; they decide whether
				// the chain runs and what it receives.
				targetShips.add(targetShip);
				if(targetShip.sector != null) {
					affectedLevels.add(targetShip.sector);
				}
			}
		}

		for(Sector3 level : affectedLevels) {
			// Merges each touched sector into params under MODIFIED_LEVELS.
			mergeValue(params, "MODIFIED_LEVELS", level);
		}

		// The chained base execution runs only when at least one ship was modified.
		if (!targetShips.isEmpty()) {
			// With chaining, the modified ships become the groups and crewmen are dropped. Without
			// it, the caller's groups and crewmen pass through unchanged.
			super.execute(sector, chainEventsToModified ? targetShips : groups, chainEventsToModified ? null : ships, params);
		}

		return params;
	}

	/**
	 * Applies every configured change to one ship in a fixed order. Each step is skipped when its
	 * field holds its neutral value: zero, -1, null or an empty collection.
	 */
	private void applyToShip(Ship2 target, Crewman2 source, HashMap<String, Object> params){
		
		if (GameConfig.isDebug() && target.sector != null) {
			Logger.getGlobal().info("Modifying ship " + target.shipName + " [" + target.id
					+ "], at " + target.sector.sectorX + ":" + target.sector.sectorY);
		}
		
		//resources
		int scrapGain = resolveInt(giveScrap, source, target, target.sector, params);
		// Gain and loss are resolved and applied separately, so both may run. For example, give 10
		// and take 4 make two calls, addScrap(10) then removeScrap(4), not one net call.
		if (scrapGain != 0) {
			target.addScrap(scrapGain);
		}
		int scrapLoss = resolveInt(takeScrap, source, target, target.sector, params);
		if (scrapLoss != 0) {
			target.removeScrap(scrapLoss);
		}
		int hullGain = resolveInt(giveHull, source, target, target.sector, params);
		if (hullGain != 0) {
			target.healHull(hullGain);
		}
		int hullLoss = resolveInt(takeHull, source, target, target.sector, params);
		if (hullLoss != 0) {
			target.damageHull(hullLoss);
		}
		int maxHullGain = resolveInt(giveMaxHull, source, target, target.sector, params);
		// Raising the maximum also heals by the same amount. For example, max 20 and hull 18 with
		// a gain of 5 become max 25 with a heal of 5.
		if (maxHullGain != 0) {
			target.maxHealth += maxHullGain;
			target.healHull(maxHullGain);
		}
		int maxHullLoss = resolveInt(takeMaxHull, source, target, target.sector, params);
		if (maxHullLoss != 0) {
			// The loss applies only when the maximum stays above zero. For example, max 10 with a
			// loss of 10 is skipped entirely, while a loss of 9 damages 9 and leaves max 1; damage
			// comes before the cap is lowered.
			if(target.maxHealth - maxHullLoss > 0) {
				target.damageHull(maxHullLoss);
				target.maxHealth -= maxHullLoss;
			}			
		}
		int shieldGain = resolveInt(giveShields, source, target, target.sector, params);
		if (shieldGain != 0) {
			target.addShields(shieldGain);
		}
		int shieldLoss = resolveInt(takeShields, source, target, target.sector, params);
		if (shieldLoss != 0) {
			target.removeShields(shieldLoss);
		}
		int missileGain = resolveInt(giveMissiles, source, target, target.sector, params);
		if (missileGain != 0) {
			target.addMissiles(missileGain);
		}
		int missileLoss = resolveInt(takeMissiles, source, target, target.sector, params);
		if (missileLoss != 0) {
			target.consumeMissiles(missileLoss);
		}
		int droneGain = resolveInt(giveDrones, source, target, target.sector, params);
		if (droneGain != 0) {
			target.addDrones(droneGain);
		}
		int droneLoss = resolveInt(takeDrones, source, target, target.sector, params);
		if (droneLoss != 0) {
			target.consumeDrones(droneLoss);
		}
		//position
		if(target.sector != null) {
			// A random position takes precedence over the pos expression, and both need the ship
			// to be in a sector.
			if(randomPos) {
				target.sector.moveShip(target, GameConfig.randomPosition());
			} else if(position != null) {
				// A point that fails to parse leaves the ship where it is.
				Point p = GameConfig.parsePoint(position, source, source, target, target.sector);
				if(p != null) {
					target.sector.moveShip(target, new Vector2(p.x, p.y));
				}				
			}
		}		
		//combat, damage
		if(repairBreaches) {
			target.clearCellBreaches();
		}
		if(putOutFires) {
			target.clearCellFires();
		}
		//cargo management
		for(String model : removeSystemModelsFromCargo) {
			// Scans cargo slots from the end, so with removeAllSystems false the highest matching
			// index is the one removed. Walking backward keeps lower indexes valid while slots are
			// removed.
			for(int i = target.items.length - 1; i >= 0; i --) {
				ModelBase b = target.getItem(i);
				// Only ship-system items are cast, and the model key comparison ignores case.
				if(b != null && b.group == TargetKind.SHIP_SYSTEM && model.equalsIgnoreCase(((ShipSystem2)b).key)) {
					target.removeItem(i);
					if(!removeAllSystems) {
						break;
					}
				}
			}
		}	
		for(SystemType type : removeSystemTypesFromCargo) {
			for(int i = target.items.length - 1; i >= 0; i --) {
				ModelBase b = target.getItem(i);
				// Matches on the system category through equals.
				if(b != null && b.group == TargetKind.SHIP_SYSTEM && type.equals(((ShipSystem2)b).category)) {
					target.removeItem(i);
					if(!removeAllSystems) {
						break;
					}
				}
			}
		}	
		if(!addSystemModelsToCargo.isEmpty()) {
			// A random pick happens only when more than one model is listed; a single model is
			// simply added even with addRandomCargo set.
			if(addRandomCargo && addSystemModelsToCargo.size() > 1) {
				List<String> models = new ArrayList();
				models.addAll(addSystemModelsToCargo);
				// createSystem returning null for a model just skips the add.
				ShipSystem2 item = GameConfig.createSystem(models.get(new Random().nextInt(models.size())));
				if(item != null) {
					target.addItem((ModelBase) item);
				}
			} else {
				for(String model : addSystemModelsToCargo) {
					ShipSystem2 item = GameConfig.createSystem(model);
					if(item != null) {
						target.addItem((ModelBase) item);
					}
				}
			}
		}		
		if(!installSystemModelsDirect.isEmpty()) {
			if(installRandomDirect) {
				// Picks one point uniformly from the configured positions and installs only the
				// model mapped to it.
				List<Point> points = new ArrayList(installSystemModelsDirect.keySet());
				Point p = points.get(new Random().nextInt(points.size()));
				ShipSystem2 item = GameConfig.createSystem(installSystemModelsDirect.get(p));
				if(item != null) {
					// Only non-square systems that don't fit as given are rotated, and only once;
					// addSystem is then called with whichever orientation results.
					if(item.width != item.height && !target.canPlaceSystem(item, p.x, p.y)) {
						item.rotate();
					}
					target.addSystem(item, p.x, p.y);
				}
			} else {
				for(Entry<Point, String> e : installSystemModelsDirect.entrySet()) {
					ShipSystem2 item = GameConfig.createSystem(e.getValue());
					if(item != null) {
						if(item.width != item.height && !target.canPlaceSystem(item, e.getKey().x, e.getKey().y)) {
							item.rotate();
						}
						target.addSystem(item, e.getKey().x, e.getKey().y);
					}
				}
			}			
		}				
		if(!installSystemModels.isEmpty()) {
			if(installRandom) {
				// All models are created together and handed to placeFirstSuccessful in one list.
				RandomShipSpawner.placeFirstSuccessful(GameConfig.createItems(installSystemModels), target);
			} else {
				for(String model : installSystemModels) {
					ShipSystem2 item = GameConfig.createSystem(model);
					if(item != null) {
						// Each created model goes to placeFirstSuccessful alone, so every model
						// gets its own placement attempt.
						RandomShipSpawner.placeFirstSuccessful(Arrays.asList(item), target);
					}
				}
			}			
		}		
		if(!installFromCargo.isEmpty()) {
			for(Entry<Point, Integer> e : installFromCargo.entrySet()) {
				// The stored index is zero-based. The item leaves cargo only when addSystem
				// reports success, so a failed placement keeps it in cargo.
				ModelBase b = target.getItem(e.getValue());
				// The instanceof test also skips empty slots, since it is false for null.
				if(b instanceof ShipSystem2) {
					ShipSystem2 i = (ShipSystem2)b;
					if(i.width != i.height && !target.canPlaceSystem(i, e.getKey().x, e.getKey().y)) {
						i.rotate();
					}
					if(target.addSystem(i, e.getKey().x, e.getKey().y)) {
						target.removeItem(e.getValue());
					}					
				}					
			}
		}
		if(!breakSystemTypes.isEmpty()) {
			// The type set is copied into a list for getSystemsOfTypes, and destroyNow breaks each
			// matching installed system.
			for(ShipSystem2 item : target.getSystemsOfTypes(new ArrayList<>(breakSystemTypes))) {
				item.destroyNow();
			}
		}		
		// restore is called on each installed system of a listed type.
		if(!repairSystemTypes.isEmpty()) {
			for(ShipSystem2 item : target.getSystemsOfTypes(new ArrayList<>(repairSystemTypes))) {
				item.restore();
			}
		}
		if(!repairSystemTypes.isEmpty()) {
			for(ShipSystem2 item : target.getSystemsOfTypes(new ArrayList<>(repairSystemTypes))) {
				item.restore();
			}
		}		
		if(!breakSystemModels.isEmpty()) {
			for(ShipSystem2 item : target.getSystemsNamedIn(new ArrayList<>(breakSystemModels))) {
				item.destroyNow();
			}
		}
		if(!repairSystemModels.isEmpty()) {
			for(ShipSystem2 item : target.getSystemsNamedIn(new ArrayList<>(repairSystemModels))) {
				item.restore();
			}
		}
		if(!uninstallSystemTypes.isEmpty()) {
			for(ShipSystem2 item : target.getSystemsOfTypes(new ArrayList<>(uninstallSystemTypes))) {
				// Systems are stowed by their name rather than passed as objects.
				target.stowSystem(item.name);
			}
		}
		if(!uninstallSystemModels.isEmpty()) {
			for(ShipSystem2 item : target.getSystemsNamedIn(new ArrayList<>(uninstallSystemModels))) {
				target.stowSystem(item.name);
			}
		}
		if(!removeSystemTypes.isEmpty()) {
			// With removeAllSystems false, the loop stops after the first system returned for the
			// whole set, not after one per type.
			for(ShipSystem2 item : target.getSystemsOfTypes(new ArrayList<>(removeSystemTypes))) {
				target.removeSystem(item);
				if(!removeAllSystems) {
					break;
				}
			}
		}
		if(!removeSystemModels.isEmpty()) {
			for(ShipSystem2 item : target.getSystemsNamedIn(new ArrayList<>(removeSystemModels))) {
				target.removeSystem(item);
				if(!removeAllSystems) {
					break;
				}
			}
		}
		//map
		if(!addExploredSectors.isEmpty()) {
			for(String sector : addExploredSectors) {
				// Each entry is resolved as text and split on ':'. Anything other than exactly two
				// parts is skipped, while non-numeric parts throw NumberFormatException.
				String[] coords = GameConfig.resolveSimpleText(sector).split(":");
				if(coords.length == 2) {
					target.addExploredPoint(new Point(Integer.parseInt(coords[0]), Integer.parseInt(coords[1])));
				}
			}
		}
		if(!removeExploredSectors.isEmpty()) {
			for(String sector : removeExploredSectors) {
				String[] coords = GameConfig.resolveSimpleText(sector).split(":");
				if(coords.length == 2) {
					target.removeExploredPoint(new Point(Integer.parseInt(coords[0]), Integer.parseInt(coords[1])));
				}
			}
		}
		//crew, ownership
		for(String crew : addCrew) {
			// Crew text is resolved per target, so placeholders can give different names on
			// different ships.
			target.addCrew(resolveText(crew, source, source, target, target.sector, params));
		}		
		for(String crew : removeCrew) {
			target.removeCrew(resolveText(crew, source, source, target, target.sector, params));
		}		
		if(setOwner != null) {
			// The new owner is added as crew before ownership is set.
			String owner = resolveText(setOwner, source, source, target, target.sector, params);
			target.addCrew(owner);
			target.setOwner(owner);
		}
		//safe zone
		if(safeZone >= 0) {
			// Only exactly 1 enables; 0 or any other non-negative value disables.
			target.setSafeZone(safeZone == 1);
		}
		//events
		if(noSectorEvents >= 0) {
			target.setNoSectorEvents(noSectorEvents == 1);
		}
		// Each hazard follows applyHazardImmunity's rule: positive grants, zero revokes, negative
		// keeps.
		applyHazardImmunity(target, hullHazardImmunity, HazardType2.HULL_DAMAGE);
		applyHazardImmunity(target, empHazardImmunity, HazardType2.EMP);
		applyHazardImmunity(target, stormHazardImmunity, HazardType2.STORM);
		applyHazardImmunity(target, fireHazardImmunity, HazardType2.FIRE);		
		if(freeDoors >= 0) {
			target.setFreeDoors(freeDoors == 1);
		}
		if(freeOxygen >= 0) {
			target.setFreeO2(freeOxygen == 1);
		}
		if(freeMedical >= 0) {
			target.setFreeMed(freeMedical == 1);
		}
		if(freeSensors >= 0) {
			target.setFreeSensors(freeSensors == 1);
		}
		if(hackAlert >= 0) {
			target.setHackAlert(hackAlert == 1);
		}
		if(boardersAlert >= 0) {
			target.setBoardingAlert(boardersAlert == 1);
		}
		//power
		if(chargeHd > 0) {
			// Integer percent of the maximum, rounded down. For example, maxHdEnergy 250 with
			// chargeHd 30 gives 7500 / 100 = 75.
			int gain = target.maxHdEnergy * chargeHd / 100;
			target.addHdEnergy(gain);
		}
		if(dechargeHd > 0) {
			int loss = target.maxHdEnergy * dechargeHd / 100;
			// The amount removed is capped at the stored energy. For example, hdEnergy 40 with max
			// 250 and decharge 30 computes 75 but subtracts only 40.
			target.addHdEnergy(-Math.min(target.hdEnergy, loss));
		}
		if(chargeEngines > 0) {
			// Engine changes are based on powerCapacity rather than on a separate engine maximum.
			int gain = target.powerCapacity * chargeEngines / 100;
			target.addEngineEnergy(gain);
		}
		if(dechargeEngines > 0) {
			int loss = target.powerCapacity * dechargeEngines / 100;
			target.addEngineEnergy(-Math.min(target.engineEnergy, loss));
		}
		if(chargeCloak > 0) {
			int gain = target.maxCloakEnergy * chargeCloak / 100;
			target.addCloakEnergy(gain);
		}
		if(dechargeCloak > 0) {
			int loss = target.maxCloakEnergy * dechargeCloak / 100;
			target.addCloakEnergy(-Math.min(target.cloakEnergy, loss));
		}		
		if(chargeCapacitor > 0) {
			int gain = target.maxStoredEnergy * chargeCapacitor / 100;
			target.addStoredEnergy(gain);
		}
		if(dechargeCapacitor > 0) {
			int loss = target.maxStoredEnergy * dechargeCapacitor / 100;
			target.addStoredEnergy(-Math.min(target.storedEnergy, loss));
		}
		if(chargeWeapons > 0 || dechargeWeapons > 0) {
			for(Context w : target.getWeapons()) {
				if(chargeWeapons > 0) {
					// Charging adds an integer share of each weapon's maxEnergy. Draining instead
					// passes a fraction, so 25 becomes 0.25.
					w.addEnergy(w.maxEnergy * chargeWeapons / 100);
				}
				if(dechargeWeapons > 0) {
					w.drainEnergy(dechargeWeapons / 100.0);
				}
			}
		}
		for(Entry<SystemType, Integer> e : chargeBySystemType.entrySet()) {
			for(ShipSystem2 item : target.getSystemsOfType(e.getKey())) {
				// Integer share of each matching system's maxEnergy. For example, maxEnergy 7 at
				// 50 percent adds 3.
				item.addEnergy(item.maxEnergy * e.getValue() / 100);
			}
		}
		for(Entry<SystemType, Integer> e : dechargeBySystemType.entrySet()) {
			for(ShipSystem2 item : target.getSystemsOfType(e.getKey())) {
				// drainEnergy receives a fraction, for example 40 percent becomes 0.4.
				item.drainEnergy(e.getValue() / 100.0);
			}
		}
		for(Entry<String, Integer> e : chargeBySystemModel.entrySet()) {
			for(ShipSystem2 item : target.getSystemsNamed(e.getKey())) {
				item.addEnergy(item.maxEnergy * e.getValue() / 100);
			}
		}
		for(Entry<String, Integer> e : dechargeBySystemModel.entrySet()) {
			for(ShipSystem2 item : target.getSystemsNamed(e.getKey())) {
				item.drainEnergy(e.getValue() / 100.0);
			}
		}
		//hyper
		if(hyperJumpTarget != null && !hyperJumpTarget.isEmpty()) {
			// Hyper-jump text is parsed as a point; an empty value or a failed parse requests no
			// teleport.
			Point target_ = GameConfig.parsePoint(hyperJumpTarget, source, source, target, target.sector);
			if(target_ != null) {
				target.requestTeleport(target_.x, target_.y);
			}			
		}
		//aesthetics, properties
		if(shipColor != null) {
			target.setShadeShip(resolveText(shipColor, source, source, target, target.sector, params));
		}
		if(shieldColor != null) {
			target.setShadeShields(resolveText(shieldColor, source, source, target, target.sector, params));
		}		
		if(newName != null) {
			target.setName(BaseEvent.resolveText(newName, source, source, target, target.sector, params));
		}
		// Removals run before additions, so AIs added in this call are never removed by this
		// call's type or id filters.
		if(!removeShipAiTypes.isEmpty()) {
			for(AiType2 ait : removeShipAiTypes) {
				target.removeAiOfType(ait);
			}
		}
		if(!removeShipAiIds.isEmpty()) {
			for(String id : removeShipAiIds) {
				target.removeAiNamed(id);
			}
		}
		if(!shipAis.isEmpty()) {
			target.addAis(shipAis);
		}
		//shopkeepers
		if(restockTraders) {
			// Looks up installed systems by the three shop type names and refills those that are
			// ConsumableItem instances.
			for(ShipSystem2 item : target.getSystemsNamedIn(Arrays.asList(SystemType.SYSTEMS_SHOP.name(), SystemType.CONSUMABLES_SHOP.name(), SystemType.SHIPS_SHOP.name()))) {
				if(item instanceof ConsumableItem) {
					((ConsumableItem)item).refill();
				}
			}
		}
		//post-installations
		if(systemInstaller != null) {
			// Runs after installs and cargo changes, so the spawner sees the ship as changed so
			// far.
			systemInstaller.spawn(target, target.sector, params);
		}
		//events
		mergeRemove(target.deathEvents, removeDeathEvents, removeAllDeathEvents);
		mergeRemove(target.damageEvents, removeDamageEvents, removeAllDamageEvents);
		mergeRemove(target.jumpEvents, removeJumpEvents, removeAllJumpEvents);
		// Appends without checking for duplicates, so running the event twice lists an id twice.
		target.deathEvents.addAll(deathEvents);
		target.damageEvents.addAll(damageEvents);
		target.jumpEvents.addAll(jumpEvents);
		// Tri-state as with the other switches: 1 sets the flag, other non-negative values clear
		// it.
		if(randomDeathEvent >= 0) {
			target.randomDeathEvent = randomDeathEvent == 1;
		}
		if(randomDamageEvent >= 0) {
			target.randomDamageEvent = randomDamageEvent == 1;
		}
		if(randomJumpEvent >= 0) {
			target.randomJumpEvent = randomJumpEvent == 1;
		}
		// Any non-negative value replaces the range, including zero.
		if(tractorBeamRange >= 0) {
			target.tractorBeamRange = tractorBeamRange;
		}
		if(advTractorBeam >= 0) {
			target.advTractorBeam = advTractorBeam == 1;
		}
		// Ejections run last, so cargo added earlier in this call can already be ejected.
		applyEjects(target);
	}

	/**
	 * Walks the list from the end and deletes entries found in removeIds. With removeAll false it
	 * returns after the first deletion, which is the last match in list order. For example, [A, B,
	 * A] minus A gives [A, B] when false and [B] when true.
	 */
	private void mergeRemove(ArrayList<String> currentValues, Set<String> removeIds, boolean removeAll) {
		for(int i = currentValues.size() - 1; i >= 0; i --) {
			if(removeIds.contains(currentValues.get(i))) {
				currentValues.remove(i);
				if(!removeAll) {
					return;
				}
			}
		}
	}

	/**
	 * A positive value grants immunity and zero revokes it; a negative value leaves the ship's
	 * immunity unchanged.
	 */
	private void applyHazardImmunity(Ship2 target, int value, HazardType2 hazardType) {
		if(value > 0) {
			target.addHazardImmunity(hazardType.name());
		} else if(value == 0) {
			target.removeHazardImmunity(hazardType.name());
		}		
	}

	/**
	 * Nothing is ejected from a ship outside a sector, because every drop and launch goes through
	 * the sector.
	 */
	private void applyEjects(Ship2 target) {
		if(target.sector == null) {
			return;
		}
		if(ejectAllCargo || !ejectSystemTypesFromCargo.isEmpty() || !ejectSystemModelsFromCargo.isEmpty()) {
			// Walks slots forward. Eject-all takes any non-null item; otherwise only ship systems
			// whose category or exact key is listed are taken.
			for(int i = 0; i < target.items.length; i ++) {
				ModelBase b = target.getItem(i);
				if(b != null && (ejectAllCargo || b.group == TargetKind.SHIP_SYSTEM && (ejectSystemTypesFromCargo.contains(((ShipSystem2)b).category) 
						|| ejectSystemModelsFromCargo.contains(((ShipSystem2)b).key)))) {
					// The direction is resolved per item, so with random direction each item can
					// leave a different way.
					target.sector.dropItem(target, i, resolveEjectDirection());
				}
			}
		}
		// Each count is launched in a single call that draws its own direction.
		if(ejectScrap > 0) {
			target.sector.launchDrones(target, ejectScrap, resolveEjectDirection());
		}
		if(ejectMissiles > 0) {
			target.sector.launchItems(target, DeployableType.MISSILE, ejectMissiles, resolveEjectDirection());
		}
		if(ejectDrones > 0) {
			target.sector.launchItems(target, DeployableType.DRONE, ejectDrones, resolveEjectDirection());
		}
	}

	/**
	 * Returns a new random direction on each call when enabled; otherwise the configured
	 * direction, which defaults to DOWN.
	 */
	private Direction2 resolveEjectDirection() {
		return randomEjectDirection ? GameConfig.randomDirection() : ejectDirection;
	}

	/**
	 * Maps one key/value pair onto fields, with keys matched ignoring case and unknown keys passed
	 * to the base event. Numeric keys use Integer.parseInt, so non-numeric text throws. Collection
	 * keys accumulate across repeated calls, while scalar keys keep only the last value.
	 */
	@Override
	public void setParameter(String paramName, String paramValue){
		if (paramName.equalsIgnoreCase("give_scrap")) {
			giveScrap = paramValue;
		}  else if (paramName.equalsIgnoreCase("no_sector_events")) {
			noSectorEvents = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("hull_hazard_immunity")) {
			hullHazardImmunity = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("emp_hazard_immunity")) {
			empHazardImmunity = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("storm_hazard_immunity")) {
			stormHazardImmunity = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("fire_hazard_immunity")) {
			fireHazardImmunity = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("safe_zone")) {
			safeZone = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("free_doors")) {
			freeDoors = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("free_oxygen")) {
			freeOxygen = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("free_medical")) {
			freeMedical = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("free_sensors")) {
			freeSensors = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("hack_alert")) {
			hackAlert = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("boarders_alert")) {
			boardersAlert = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("take_scrap")) {
			takeScrap = paramValue;
		} else if (paramName.equalsIgnoreCase("give_hull")) {
			giveHull = paramValue;
		} else if (paramName.equalsIgnoreCase("take_hull")) {
			takeHull = paramValue;
		} else if (paramName.equalsIgnoreCase("give_max_hull")) {
			giveMaxHull = paramValue;
		} else if (paramName.equalsIgnoreCase("take_max_hull")) {
			takeMaxHull = paramValue;
		} else if (paramName.equalsIgnoreCase("give_shields")) {
			giveShields = paramValue;
		} else if (paramName.equalsIgnoreCase("take_shields")) {
			takeShields = paramValue;
		} else if (paramName.equalsIgnoreCase("give_missiles")) {
			giveMissiles = paramValue;
		} else if (paramName.equalsIgnoreCase("take_missiles")) {
			takeMissiles = paramValue;
		} else if (paramName.equalsIgnoreCase("give_drones")) {
			giveDrones = paramValue;
		} else if (paramName.equalsIgnoreCase("take_drones")) {
			takeDrones = paramValue;
		} else if (paramName.equalsIgnoreCase("remove_system_type_from_cargo")) {
			// A type that fails to parse is dropped silently.
			SystemType type = GameConfig.parseSystemType(paramValue);
			if(type != null) {
				removeSystemTypesFromCargo.add(type);
			}
		} else if (paramName.equalsIgnoreCase("remove_system_model_from_cargo")) {
			removeSystemModelsFromCargo.add(paramValue);
		} else if (paramName.equalsIgnoreCase("remove_system_type")) {
			SystemType type = GameConfig.parseSystemType(paramValue);
			if(type != null) {
				removeSystemTypes.add(type);
			}
		} else if (paramName.equalsIgnoreCase("remove_system_model")) {
			removeSystemModels.add(paramValue);
		} else if (paramName.equalsIgnoreCase("uninstall_system_type")) {
			SystemType type = GameConfig.parseSystemType(paramValue);
			if(type != null) {
				uninstallSystemTypes.add(type);
			}
		} else if (paramName.equalsIgnoreCase("uninstall_system_model")) {
			uninstallSystemModels.add(paramValue);
		} else if (paramName.equalsIgnoreCase("install_random_system")) {
			installRandom = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("install_system_model")) {
			installSystemModels.add(paramValue);
		} else if (paramName.equalsIgnoreCase("install_from_cargo")) {
			// Expects "cargo:x:y" with a one-based cargo number. For example, "2:3:4" stores index
			// 1 at point (3,4); any other part count is logged and dropped.
			String[] parts = paramValue.split(":");
			if(parts.length == 3) {
				Point p = new Point(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
				int index = Integer.parseInt(parts[0]) - 1;
				installFromCargo.put(p, index);
			} else {
				Logger.getGlobal().info(paramName + " - " + paramValue + " missing coordinates or cargo number");
			}
		} else if (paramName.equalsIgnoreCase("install_random_direct_system")) {
			installRandomDirect = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("install_system_model_direct")) {
			// Expects "model:x:y", with the model text first and the grid coordinates after it.
			// Any other part count is logged and dropped.
			String[] parts = paramValue.split(":");
			if(parts.length == 3) {
				Point p = new Point(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
				installSystemModelsDirect.put(p, parts[0]);
			} else {
				Logger.getGlobal().info(paramName + " - " + paramValue + " missing coordinates or model name");
			}
		} else if (paramName.equalsIgnoreCase("add_system_model_to_cargo")) {
			addSystemModelsToCargo.add(paramValue);
		} else if (paramName.equalsIgnoreCase("break_system_type")) {
			SystemType type = GameConfig.parseSystemType(paramValue);
			if(type != null) {
				breakSystemTypes.add(type);
			}
		} else if (paramName.equalsIgnoreCase("repair_system_type")) {
			SystemType type = GameConfig.parseSystemType(paramValue);
			if(type != null) {
				repairSystemTypes.add(type);
			}
		} else if (paramName.equalsIgnoreCase("break_system_model")) {
			breakSystemModels.add(paramValue);
		} else if (paramName.equalsIgnoreCase("repair_system_model")) {
			repairSystemModels.add(paramValue);
		} else if (paramName.equalsIgnoreCase("all_mob_ships")) {
			allMobShips = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("repair_breaches")) {
			repairBreaches = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("put_out_fires")) {
			putOutFires = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("random_pos")) {
			randomPos = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("add_random_cargo")) {
			addRandomCargo = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("pos")) {
			position = paramValue;
		} else if (paramName.equalsIgnoreCase("add_explored_sector")) {
			addExploredSectors.add(paramValue);
		} else if (paramName.equalsIgnoreCase("remove_explored_sector")) {
			removeExploredSectors.add(paramValue);
		} else if (paramName.equalsIgnoreCase("add_explored_sector_range")) {
			// Expects "x1:y1-x2:y2", with the corners in either order. For example, "3:1 - 1:2"
			// spans x 1 to 3 and y 1 to 2, adding six entries from 1:1 to 3:2.
			String[] parts = paramValue.split("-");
			String[] coordsStart = parts[0].trim().split(":");
			Point p1 = new Point(Integer.parseInt(coordsStart[0]), Integer.parseInt(coordsStart[1]));
			String[] coordsEnd = parts[1].trim().split(":");
			Point p2 = new Point(Integer.parseInt(coordsEnd[0]), Integer.parseInt(coordsEnd[1]));
			int minX = Math.min(p1.x, p2.x);
			int maxX = Math.max(p1.x, p2.x);
			int minY = Math.min(p1.y, p2.y);
			int maxY = Math.max(p1.y, p2.y);
			for(int x = minX; x <= maxX; x ++) {
				for(int y = minY; y <= maxY; y ++) {
					addExploredSectors.add(x + ":" + y);
				}
			}
		} else if (paramName.equalsIgnoreCase("remove_explored_sector_range")) {
			// Same range expansion as add_explored_sector_range, feeding the removal set instead.
			String[] parts = paramValue.split("-");
			String[] coordsStart = parts[0].trim().split(":");
			Point p1 = new Point(Integer.parseInt(coordsStart[0]), Integer.parseInt(coordsStart[1]));
			String[] coordsEnd = parts[1].trim().split(":");
			Point p2 = new Point(Integer.parseInt(coordsEnd[0]), Integer.parseInt(coordsEnd[1]));
			int minX = Math.min(p1.x, p2.x);
			int maxX = Math.max(p1.x, p2.x);
			int minY = Math.min(p1.y, p2.y);
			int maxY = Math.max(p1.y, p2.y);
			for(int x = minX; x <= maxX; x ++) {
				for(int y = minY; y <= maxY; y ++) {
					removeExploredSectors.add(x + ":" + y);
				}
			}
		} else if (paramName.equalsIgnoreCase("all_sector_ships")) {
			allSectorShips = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("for_ship_name")) {
			forShipName = paramValue;
		} else if (paramName.equalsIgnoreCase("for_owner")) {
			forOwner = paramValue;
		} else if (paramName.equalsIgnoreCase("for_crew_name")) {
			forCrewName = paramValue;
		} else if (paramName.equalsIgnoreCase("for_race")) {
			forRace = GameConfig.parseRace(paramValue);
		} else if (paramName.equalsIgnoreCase("for_ship_class")) {
			forShipClass = GameConfig.parseShipClass(paramValue);
		} else if (paramName.equalsIgnoreCase("for_pos_area_start")) {
			posAreaStart = paramValue;
		} else if (paramName.equalsIgnoreCase("for_pos_area_end")) {
			posAreaEnd = paramValue;
		} else if (paramName.equalsIgnoreCase("charge_capacitor")) {
			chargeCapacitor = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("decharge_capacitor")) {
			dechargeCapacitor = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("charge_hd")) {
			chargeHd = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("decharge_hd")) {
			dechargeHd = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("charge_engines")) {
			chargeEngines = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("decharge_engines")) {
			dechargeEngines = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("charge_weapons")) {
			chargeWeapons = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("decharge_weapons")) {
			dechargeWeapons = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("charge_cloak")) {
			chargeCloak = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("decharge_cloak")) {
			dechargeCloak = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("charge_system_type")) {
			// Expects "type:percent". Values with an unknown type or the wrong part count are
			// ignored.
			String[] parts = paramValue.split(":");
			if(parts.length == 2) {
				SystemType type = GameConfig.parseSystemType(parts[0]);
				if(type != null) {
					chargeBySystemType.put(type, Integer.parseInt(parts[1]));
				}
			}
		} else if (paramName.equalsIgnoreCase("decharge_system_type")) {
			String[] parts = paramValue.split(":");
			if(parts.length == 2) {
				SystemType type = GameConfig.parseSystemType(parts[0]);
				if(type != null) {
					dechargeBySystemType.put(type, Integer.parseInt(parts[1]));
				}
			}
		} else if (paramName.equalsIgnoreCase("charge_system_model")) {
			// Expects "model:percent", with the model text stored without checking.
			String[] parts = paramValue.split(":");
			if(parts.length == 2) {
				chargeBySystemModel.put(parts[0], Integer.parseInt(parts[1]));
			}
		} else if (paramName.equalsIgnoreCase("decharge_system_model")) {
			String[] parts = paramValue.split(":");
			if(parts.length == 2) {
				dechargeBySystemModel.put(parts[0], Integer.parseInt(parts[1]));
			}
		} else if (paramName.equalsIgnoreCase("add_crew")) {
			addCrew.add(paramValue);
		} else if (paramName.equalsIgnoreCase("remove_crew")) {
			removeCrew.add(paramValue);
		} else if (paramName.equalsIgnoreCase("set_owner")) {
			setOwner = paramValue;
		} else if (paramName.equalsIgnoreCase("hyper_jump")) {
			hyperJumpTarget = paramValue;
		} else if (paramName.equalsIgnoreCase("ship_color")) {
			shipColor = paramValue;
		} else if (paramName.equalsIgnoreCase("shield_color")) {
			shieldColor = paramValue;
		} else if (paramName.equalsIgnoreCase("new_name")) {
			newName = paramValue;
		} else if (paramName.equalsIgnoreCase("remove_ship_ai_type")) {
			AiType2 type = GameConfig.parseAiType(paramValue);
			if(type != null) {
				removeShipAiTypes.add(type);
			}
		} else if (paramName.equalsIgnoreCase("remove_ship_ai_id")) {
			removeShipAiIds.add(paramValue);
		} else if (paramName.equalsIgnoreCase("eject_direction")) {
			Direction2 d = GameConfig.parseDirection(paramValue);
			if(d != null) {
				ejectDirection = d;
			}
		} else if (paramName.equalsIgnoreCase("eject_system_type_from_cargo")) {
			SystemType type = GameConfig.parseSystemType(paramValue);
			if(type != null) {
				ejectSystemTypesFromCargo.add(type);
			}
		} else if (paramName.equalsIgnoreCase("eject_system_model_from_cargo")) {
			ejectSystemModelsFromCargo.add(paramValue);
		} else if (paramName.equalsIgnoreCase("random_eject_direction")) {
			randomEjectDirection = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("eject_all_cargo")) {
			ejectAllCargo = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("eject_scrap")) {
			ejectScrap = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("eject_missiles")) {
			ejectMissiles = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("eject_drones")) {
			ejectDrones = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("chain_events_to_modified")) {
			chainEventsToModified = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("ignore_passenger_access")) {
			ignorePassengerAccess = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("remove_all_systems")) {
			removeAllSystems = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("restock_traders")) {
			restockTraders = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("death_event")) {
			// Event ids are upper-cased here and in the removal sets, so removals match additions
			// regardless of input case.
			deathEvents.add(paramValue.toUpperCase());
		} else if (paramName.equalsIgnoreCase("damage_event")) {
			damageEvents.add(paramValue.toUpperCase());
		} else if (paramName.equalsIgnoreCase("jump_event")) {
			jumpEvents.add(paramValue.toUpperCase());
		} else if (paramName.equalsIgnoreCase("random_death_event")) {
			// Stores the raw integer; applyToShip treats 1 as on and other non-negative values as
			// off.
			randomDeathEvent = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("random_damage_event")) {
			randomDamageEvent = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("random_jump_event")) {
			randomJumpEvent = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("remove_death_event")) {
			removeDeathEvents.add(paramValue.toUpperCase());
		} else if (paramName.equalsIgnoreCase("remove_damage_event")) {
			removeDamageEvents.add(paramValue.toUpperCase());
		} else if (paramName.equalsIgnoreCase("remove_jump_event")) {
			removeJumpEvents.add(paramValue.toUpperCase());
		} else if (paramName.equalsIgnoreCase("remove_all_death_events")) {
			removeAllDeathEvents = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("remove_all_damage_events")) {
			removeAllDamageEvents = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("remove_all_jump_events")) {
			removeAllJumpEvents = "1".equalsIgnoreCase(paramValue) || "true".equalsIgnoreCase(paramValue);
		} else if (paramName.equalsIgnoreCase("tractor_beam_range")) {
			tractorBeamRange = Integer.parseInt(paramValue);
		} else if (paramName.equalsIgnoreCase("adv_tractor_beam")) {
			advTractorBeam = Integer.parseInt(paramValue);
		} else {
			// Any key not handled above falls through to the base event's parameters.
			super.setParameter(paramName, paramValue);
		}
	}	
}
