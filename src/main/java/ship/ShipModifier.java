/*
 * Applies a configured set of changes to ships as a scripted event of type MODIFY_SHIP.
 * setParameter fills the public fields from name/value pairs, one call per pair. Later, execute
 * picks the target ships from the sector filters, the ships passed in, or the ships linked to the
 * passed crewmen, and runs modifyShip on each one whose conditions hold. modifyShip applies every
 * configured change in a fixed order and ends with cargo ejections. execute then records each
 * touched sector under MODIFIED_LEVELS and passes control to the parent event, either with the
 * modified ships or with the original arguments.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.NamedParticipant;
import tk.renvivex.spaceteamserver.Vector2D;

public class ShipModifier extends ScriptEvent{
    
    /**
     * When chainEventsToModified is set, the parent event receives only the ships that were
     * actually changed, and no crewmen. ignorePassengerAccess lets execute choose a crewman's
     * current ship even when hasAccess denies that crewman. Both default to false and are set only
     * through setParameter.
     */
    private boolean chainEventsToModified, ignorePassengerAccess;
    
    //ship selection parameters
    public boolean allSectorShips;
    /**
     * Sector filters. Setting any of these, race, shipClass or allSectorShips makes execute search
     * the sector instead of using the ships it was given. The text filters are resolved on each
     * call before they go to DataFiles.findShips.
     */
    public String shipName, owner, crewName;
    public ShipStats race;
    public ShipClass shipClass;
    
    /**
     * Area bounds stay as raw text here; they pass through resolveText and are handed to
     * findShips, which decides how to read them.
     */
    public String posAreaStart, posAreaEnd;
    
    //charge energy levels
    public int chargeHd, dechargeHd,
        chargeEngines, dechargeEngines,
        chargeWeapons, dechargeWeapons,
        chargeCloak, dechargeCloak;
    /**
     * These map a module kind to a percentage. For charge entries, that percentage of each
     * matching system's maxEnergy is added. For decharge entries, the percentage goes to
     * drainEnergy as a fraction, so 40 becomes 0.4.
     */
    public Map<ModuleKind, Integer> chargeSystemType = new HashMap<>(),
        dechargeSystemType = new HashMap<>();
    /**
     * Same as the kind tables, but keyed by the system name that getSystemsByName looks up.
     */
    public Map<String, Integer> chargeSystemModel = new HashMap<>(),
        dechargeSystemModel = new HashMap<>();
    
    /**
     * Amounts are kept as text and resolved to integers per ship by resolveInt. A resolved value
     * of 0 skips the call entirely.
     */
    public String giveScrap, takeScrap, 
        giveHull, takeHull, 
        giveShields, takeShields,
        giveMissiles, takeMissiles,
        giveDrones, takeDrones;
    
    /**
     * Resolved to a point per ship when modifyShip runs. randomPos takes precedence over it.
     */
    public String pos;
    /**
     * Tri-state switches. The default of -1 leaves the ship's setting untouched. For the plain
     * flags, 1 sets true and any other non-negative value sets false, so 2 turns a flag off. The
     * four hazard immunities work differently: any positive value adds the immunity, so 2 adds it,
     * and only 0 removes it.
     */
    public int safeZone = -1,
        noSectorEvents = -1,
        hullHazardImmunity = -1,
        empHazardImmunity = -1,
        stormHazardImmunity = -1,
        fireHazardImmunity = -1,
        freeDoors = -1,
        freeOxygen = -1,
        freeMedical = -1,
        freeSensors = -1,
        hackAlert = -1,
        boardersAlert = -1;
    /**
     * Flags parsed in setParameter; each is true only for "1" or "true" in any case.
     */
    public boolean repairBreaches, putOutFires, randomPos, addRandomCargo;
    /**
     * Sets collapse duplicate entries. The list fields, such as addSystemModelToCargo and
     * installSystemModels, keep repeats, so naming a model twice adds it to cargo twice or,
     * outside random mode, tries to install it twice.
     */
    public HashSet<ModuleKind> removeSystemTypeFromCargo = new HashSet<>();
    public List<String> addSystemModelToCargo = new ArrayList<>();
    public HashSet<String> removeSystemModelFromCargo = new HashSet<>(),
        breakSystemModel = new HashSet<>(),
        repairSystemModel = new HashSet<>();
    public HashSet<ModuleKind> breakSystemType = new HashSet<>(),
        repairSystemType = new HashSet<>();
    public HashSet<ModuleKind> removeSystemType = new HashSet<>();
    public HashSet<String> removeSystemModel = new HashSet<>();
    public HashSet<ModuleKind> uninstallSystemType = new HashSet<>();
    public HashSet<String> uninstallSystemModel = new HashSet<>();
    public HashSet<String> addExploredSector = new HashSet<>();
    public HashSet<String> removeExploredSector = new HashSet<>();
    /**
     * Crew names are resolved per ship when modifyShip runs. All additions run before any
     * removals.
     */
    public HashSet<String> addCrew = new HashSet<>();
    public HashSet<String> removeCrew = new HashSet<>();
    public String setOwner;
    public String hyperJump;
    public String shipColor, shieldColor;
    /**
     * Defaults to true. Crew-based selection then takes every ship that getShipsContaining reports
     * for the crewman's name, rather than the one ship the crewman's tile is on.
     */
    public boolean allMobShips = true;
    public String newName;
    /**
     * Tasks added to each ship after the task cancellations below have run.
     */
    public ArrayList<Condition3> shipAis = new ArrayList<>();
    
    /**
     * Task cancellations, applied by type first and then by id.
     */
    public ArrayList<AiType> removeShipAiTypes = new ArrayList<>();
    public ArrayList<String> removeShipAiIds = new ArrayList<>();
    
    /**
     * When set, this runs after all other system, energy, naming and task changes, and before the
     * ship's event lists are edited.
     */
    public OptionalEquipment systemInstaller;
    public boolean installRandom;
    /**
     * Model names tried one by one; with installRandom set, the whole list goes to tryPlaceAny in
     * a single call.
     */
    public List<String> installSystemModels = new ArrayList<>();
    public boolean installRandomDirect;
    /**
     * Maps a slot point to a model name. A second entry for the same point replaces the first.
     */
    public Map<Point, String> installSystemModelsDirect = new HashMap<>();
    /**
     * Maps a slot point to a zero-based cargo index; setParameter subtracts one from the
     * configured number.
     */
    public Map<Point, Integer> installFromCargo = new HashMap<>();
    public HashSet<ModuleKind> ejectSystemTypesFromCargo = new HashSet<>();
    public HashSet<String> ejectSystemModelsFromCargo = new HashSet<>();
    /**
     * Used by every ejection unless randomEjectDirection is set. In that case a fresh random
     * direction is drawn for each ejected item and separately for scrap, missiles and drones.
     */
    public Direction ejectDirection = Direction.DOWN;
    public boolean randomEjectDirection, ejectAllCargo;
    public int ejectScrap, ejectMissiles, ejectDrones;
    
    /**
     * Defaults to true. When false, each of the four removal passes (cargo by model, cargo by
     * kind, installed by kind, installed by model) stops after the first system it removes.
     */
    public boolean removeAllSystems = true;
    
    public boolean restockTraders;
    
    /**
     * Tri-state like the switches above: -1 leaves the ship's random-event flag alone, 1 sets it,
     * and any other non-negative value clears it.
     */
    public int randomDeathEvent = -1;
    public List<String> deathEvents = new ArrayList<>();
    public int randomDamageEvent = -1;
    public List<String> damageEvents = new ArrayList<>();
    public int randomJumpEvent = -1;
    public List<String> jumpEvents = new ArrayList<>();
    
    /**
     * When one of these flags is false, only the last matching entry in the ship's list is
     * removed; see removeMatching.
     */
    public boolean removeAllDeathEvents;
    public Set<String> removeDeathEvents = new HashSet<>();
    public boolean removeAllDamageEvents;
    public Set<String> removeDamageEvents = new HashSet<>();
    public boolean removeAllJumpEvents;
    public Set<String> removeJumpEvents = new HashSet<>();
    
    /**
     * Only fixes the event type; every other setting comes from setParameter calls.
     */
    public ShipModifier(){
        type = EventType.MODIFY_SHIP;
    }
    
    /**
     * Selects the target ships, modifies each one whose conditions hold, and returns the params
     * map it was given. That map now carries one MODIFIED_LEVELS entry per touched sector. If no
     * ship passes the conditions, nothing is chained to the parent event.
     */
    @Override
    public HashMap<String, Object> execute(Sector s, List<Ship> ships, List<Crewman> crews, HashMap<String, Object> params) {
        
        // c and self are set only when exactly one crewman or exactly one ship is passed. With two
        // or more they stay null, so the filters are resolved without that context.
        Crewman c = (crews!=null && crews.size()==1) ?
            crews.get(0) : null;
        Ship self = (ships!=null && ships.size()==1) ?
            ships.get(0) : null;
        
        List<Ship> modShips = new ArrayList<>(), affShips = new ArrayList<>();
        
        // The filter search wins over the passed ships: if a sector is given and any filter is
        // set, the ships argument is not used for selection. With a null sector the filters are
        // skipped even when set, and selection falls through to ships or crews.
        if ((s!=null)&&(allSectorShips || 
                shipName!=null ||
                crewName!=null ||
                owner!=null ||
                race!=null ||
                shipClass!=null ||
                posAreaStart!=null ||
                posAreaEnd!=null)) {
            // allSectorShips takes every ship in the sector and ignores the other filters.
            modShips.addAll(allSectorShips ? s.ships :
                DataFiles.findShips(s, 
                    resolveText(shipName, c, c, self, s, params), null, 
                    resolveText(owner, c, c, self, s, params),
                    resolveText(crewName, c, c, self, s, params),
                    resolveText(posAreaStart, c, c, self, s, params),
                    resolveText(posAreaEnd, c, c, self, s, params),
                    race, shipClass, null));
        } else if (ships!=null) {
            // The ships argument is used as it is, even when empty; crews are then not consulted
            // for selection.
            modShips.addAll(ships);
        } else {
            // Last resort: derive the ships from the crewmen. Crewmen without a world are skipped.
            if (crews!=null && !crews.isEmpty()){
                for (Crewman c2 : crews) {
                    if (c2.world==null) continue;
                    if (allMobShips) {
                        modShips.addAll(c2.world.getShipsContaining(c2.name));
                    } else {
                        // With allMobShips off, a crewman's current ship counts only if the
                        // crewman has access there or ignorePassengerAccess is set. Otherwise
                        // world.findShip looks a ship up by the crewman's name, and a miss adds
                        // nothing.
                        if ((c2.tile!=null)&&(c2.tile.getShip()!=null) && 
                                (c2.tile.getShip().hasAccess(c2.name) || ignorePassengerAccess)) {
                            modShips.add(c2.tile.getShip());
                        } else {
                            Ship found = c2.world.findShip(c2.name);
                            if (found!=null) {
                                modShips.add(found);
                            }
                        }
                    }
                }
            }
        }
        
        // Collects the sectors of the modified ships. Because it is a set, ten ships in one sector
        // lead to a single MODIFIED_LEVELS put.
        HashSet<Sector> mods = new HashSet<>();
        
        // modShips is a list and is not de-duplicated, so a ship reached through two crewmen is
        // modified twice.
        for (Ship ship : modShips) {
            // Conditions are checked per ship, with that ship as the only ship in the list.
            if (conditionsMet(ship.controller, Arrays.asList(ship), crews) && ship!=null) {
                // Unlike c above, c2 is the first crewman whenever any are given. With three
                // crewmen, the first one is the context for every value resolved on every ship.
                Crewman c2 = null;
                if (crews != null && !crews.isEmpty()) {
                    c2 = crews.get(0);
                }
                modifyShip(ship, c2, params);
                affShips.add(ship);
                if (ship.controller!=null) {
                    mods.add(ship.controller);
                }
            }
        }
        
        for (Sector s2 : mods) {
            putValue(params, "MODIFIED_LEVELS", s2);
        }
        
        if (!affShips.isEmpty()) {
            // With chainEventsToModified, the parent sees the affected ships and no crewmen.
            // Otherwise it gets the original arguments, including ships that failed the
            // conditions.
            super.execute(s, chainEventsToModified ? affShips : ships, 
                    chainEventsToModified ? null : crews, 
                    params);
        }
        
        return params;
    }
    
    /**
     * Applies every configured change to one ship in a fixed order, so later steps see the results
     * of earlier ones; for example, cargo is added or cleared before installFromCargo and the
     * ejections run. Relocation and ejections need ship.controller and are skipped when it is
     * null; all other steps still apply. c2 may be null.
     */
    private void modifyShip(Ship ship, Crewman c2, HashMap<String, Object> params) {
        
        // The debug line is logged only for ships that have a controller.
        if (DataFiles.isDebugLogging()){
            if (ship.controller!=null)
            Logger.getGlobal().info("Modifying ship "+ship.name+
                    " ["+ship.owner+"], at "+
                    ship.controller.x+":"+ship.controller.y);
        }
        
        // Gives run before takes, and each is a separate call. Giving 5 and taking 3 scrap makes
        // both calls; no net amount is computed.
        int current = resolveInt(giveScrap, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.addScrap(current);
        }
        
        current = resolveInt(takeScrap, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.removeScrap(current);
        }
        
        current = resolveInt(giveHull, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.heal(current);
        }
        
        current = resolveInt(takeHull, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.damage(current);
        }
        
        current = resolveInt(giveShields, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.addShields(current);
        }
        
        current = resolveInt(takeShields, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.removeShields(current);
        }
        
        current = resolveInt(giveMissiles, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.addMissiles(current);
        }
        
        current = resolveInt(takeMissiles, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.useMissiles(current);
        }
        
        current = resolveInt(giveDrones, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.addDrones(current);
        }
        
        current = resolveInt(takeDrones, c2, ship, ship.controller, params);
        if (current != 0) {
            ship.useDrones(current);
        }
        
        // randomPos wins over pos. A pos that resolves to null leaves the ship where it is.
        if (ship.controller!=null) {
            if (randomPos) {
                ship.controller.relocateShip(ship, DataFiles.randomPosition());
            } else if (pos != null) {
                Point p = DataFiles.resolvePoint(pos, c2, c2, ship, ship.controller);
                if (p!=null) {
                    ship.controller.relocateShip(ship, new Vector2D(p.x, p.y));
                }
            }
        }
        
        if (repairBreaches) {
            ship.clearCellBoosts();
        }
        
        if (putOutFires) {
            ship.clearCellHazards();
        }
        
        // Scans cargo from the last slot down, so with removeAllSystems off the system removed is
        // the matching one in the highest slot. Only entries whose ship field equals
        // ItemType.SHIP_SYSTEM are cast and tested.
        if (!removeSystemModelFromCargo.isEmpty()) {
            for (int i=ship.cargo.length-1; i >= 0; i--) {
                NamedParticipant npc = ship.getCargo(i);
                if (npc!=null && npc.ship == ItemType.SHIP_SYSTEM) {
                    if (removeSystemModelFromCargo.contains(((ShipSystem)npc).key)) {
                        ship.clearCargo(i);
                        if (!removeAllSystems) {
                            break;
                        }
                    }
                } 
            }
        }
        
        // Same pass, matched by kind. It runs after the model pass, so with removeAllSystems off
        // each pass can still remove one system, two in total.
        if (!removeSystemTypeFromCargo.isEmpty()) {
            for (int i=ship.cargo.length-1; i >= 0; i--) {
                NamedParticipant npc = ship.getCargo(i);
                if (npc!=null && npc.ship == ItemType.SHIP_SYSTEM) {
                    if (removeSystemTypeFromCargo.contains(((ShipSystem)npc).type)) {
                        ship.clearCargo(i);
                        if (!removeAllSystems) {
                            break;
                        }
                    }
                } 
            }
        }
        
        // Random mode needs at least two models; with a single model, that model is added as in
        // the normal path. Names for which getSystemModel returns null are skipped.
        if (!addSystemModelToCargo.isEmpty()) {
            if (addRandomCargo && addSystemModelToCargo.size()>1)  {
                List<String> random = new ArrayList<>();
                random.addAll(addSystemModelToCargo);
                ShipSystem rndit = DataFiles.getSystemModel(random.get(new Random().nextInt(random.size())));
                if (rndit!=null) {
                    ship.addCargo(rndit);
                }
            } else {
                for (String m : addSystemModelToCargo) {
                    ShipSystem ss = DataFiles.getSystemModel(m);
                    if (ss!=null) {
                        ship.addCargo(ss);
                    }
                }
            }
        }
        
        // Installs at fixed slots. A non-square system that does not fit as defined is rotated
        // once before addSystem; square ones are placed unrotated. The result of addSystem is not
        // checked here.
        if (!installSystemModelsDirect.isEmpty()) {
            // Picks one configured slot uniformly at random; with three points, each has a
            // one-in-three chance.
            if (installRandomDirect) {
                List<Point> random = new ArrayList<>(installSystemModelsDirect.keySet());
                Point slot = random.get(new Random().nextInt(random.size()));
                ShipSystem rndit = DataFiles.getSystemModel(installSystemModelsDirect.get(slot));
                if (rndit!=null) {
                    if (rndit.width != rndit.height && !ship.canPlaceSystem(rndit, slot.x, slot.y)) {
                        rndit.rotate();
                    }
                    ship.addSystem(rndit, slot.x, slot.y);
                }
            } else {
                for (Map.Entry<Point, String> e : installSystemModelsDirect.entrySet()) {
                    ShipSystem ss = DataFiles.getSystemModel(e.getValue());
                    if (ss!=null) {
                        if (ss.width != ss.height && !ship.canPlaceSystem(ss, e.getKey().x, e.getKey().y)) {
                            ss.rotate();
                        }
                        ship.addSystem(ss, e.getKey().x, e.getKey().y);
                    }
                }
            }
        }
        
        // Placement position is left to tryPlaceAny.
        if (!installSystemModels.isEmpty()) {
            if (installRandom) {
                OptionalEquipment.tryPlaceAny(
                DataFiles.getSystemsByModels(installSystemModels), 
                        ship);
            } else {
                for (String m : installSystemModels) {
                    ShipSystem ss = DataFiles.getSystemModel(m);
                    if (ss!=null) {
                        OptionalEquipment.tryPlaceAny(Arrays.asList(ss), ship);
                    }
                }
            }
        }
        
        // Installs cargo items at given slots. The cargo slot is cleared only when addSystem
        // reports success, so an item that fails to place stays in cargo. Entries whose slot holds
        // no ShipSystem are skipped. HashMap iteration order is unspecified.
        if (!installFromCargo.isEmpty()) {
            for (Map.Entry<Point, Integer> c : installFromCargo.entrySet()) {
                NamedParticipant cargo = ship.getCargo(c.getValue());
                if (cargo instanceof ShipSystem) {
                    ShipSystem rndit = (ShipSystem) cargo;
                    if (rndit.width != rndit.height && !ship.canPlaceSystem(rndit, c.getKey().x, c.getKey().y)) {
                        rndit.rotate();
                    }
                    if (ship.addSystem(rndit, c.getKey().x, c.getKey().y)) {
                        ship.clearCargo(c.getValue());
                    }
                }
            }
        }
        
        // Breaks and repairs run in this order: kind-break, kind-repair, model-break,
        // model-repair. A system matched by a repaired kind and a broken model ends up broken. A
        // system matched by a broken kind and a repaired model ends up repaired.
        if (!breakSystemType.isEmpty()) {
            List<ShipSystem> list = ship.getSystemsOfTypes(new ArrayList<>(breakSystemType));
            for (ShipSystem ss : list) {
                ss.takeFullDamage();
            }
        }
        
        if (!repairSystemType.isEmpty()) {
            List<ShipSystem> list = ship.getSystemsOfTypes(new ArrayList<>(repairSystemType));
            for (ShipSystem ss : list) {
                ss.repair();
            }
        }
        
        if (!breakSystemModel.isEmpty()) {
            List<ShipSystem> list = ship.getSystemsByNames(new ArrayList<>(breakSystemModel));
            for (ShipSystem ss : list) {
                ss.takeFullDamage();
            }
        }
        
        if (!repairSystemModel.isEmpty()) {
            List<ShipSystem> list = ship.getSystemsByNames(new ArrayList<>(repairSystemModel));
            for (ShipSystem ss : list) {
                ss.repair();
            }
        }
        
        // Uninstall works by uuid and handles every match. The removal passes below take the
        // system object and stop early when removeAllSystems is off.
        if (!uninstallSystemType.isEmpty()) {
            List<ShipSystem> list = ship.getSystemsOfTypes(new ArrayList<>(uninstallSystemType));
            for (ShipSystem ss : list) {
                ship.uninstallSystem(ss.uuid);
            }
        }
        
        if (!uninstallSystemModel.isEmpty()) {
            List<ShipSystem> list = ship.getSystemsByNames(new ArrayList<>(uninstallSystemModel));
            for (ShipSystem ss : list) {
                ship.uninstallSystem(ss.uuid);
            }
        }
        
        // The list is fetched before any removal, so removing systems during the loop does not
        // change which ones are visited.
        if (!removeSystemType.isEmpty()) {
            List<ShipSystem> list = ship.getSystemsOfTypes(new ArrayList<>(removeSystemType));
            for (ShipSystem ss : list) {
                ship.removeSystem(ss);
                if (!removeAllSystems) {
                    break;
                }
            }
        }
        
        if (!removeSystemModel.isEmpty()) {
            List<ShipSystem> list = ship.getSystemsByNames(new ArrayList<>(removeSystemModel));
            for (ShipSystem ss : list) {
                ship.removeSystem(ss);
                if (!removeAllSystems) {
                    break;
                }
            }
        }
        
        // Each entry runs through DataFiles.substitute and must split into exactly two parts on
        // ':'; otherwise it is skipped. Non-numeric parts throw NumberFormatException.
        if (!addExploredSector.isEmpty()) {
            for (String coords : addExploredSector) {
                String[] parts = DataFiles.substitute(coords).split(":");
                if (parts.length == 2) {
                    ship.addExplorationPoint(new Point(Integer.parseInt(parts[0]), 
                        Integer.parseInt(parts[1])));
                }
            }
        }
        
        if (!removeExploredSector.isEmpty()) {
            for (String coords : removeExploredSector) {
                String[] parts = DataFiles.substitute(coords).split(":");
                if (parts.length == 2) {
                    ship.removeExplorationPoint(new Point(Integer.parseInt(parts[0]), 
                        Integer.parseInt(parts[1])));
                }
            }
        }
        
        for (String cr : addCrew) {
            ship.addCrew(resolveText(cr, c2, c2, ship, ship.controller, params));
        }
        
        for (String cr : removeCrew) {
            ship.removeCrew(resolveText(cr, c2, c2, ship, ship.controller, params));
        }
        
        // The new owner is added as crew before being made owner.
        if (setOwner!=null) {
            String n = resolveText(setOwner, c2, c2, ship, ship.controller, params);
            ship.addCrew(n);
            ship.setOwner(n);
        }
        
        // See the tri-state rule on the fields.
        if (safeZone>=0) {
            ship.setSafeZone(safeZone == 1);
        }
        if (noSectorEvents>=0) {
            ship.setNoSectorEvents(noSectorEvents == 1);
        }
        // Each immunity follows its own tri-state value through applyHazardImmunity.
        applyHazardImmunity(ship, hullHazardImmunity, HazardType.HULL_DAMAGE);
        applyHazardImmunity(ship, empHazardImmunity, HazardType.EMP);
        applyHazardImmunity(ship, stormHazardImmunity, HazardType.STORM);
        applyHazardImmunity(ship, fireHazardImmunity, HazardType.FIRE);
        if (freeDoors>=0) {
            ship.setFreeDoors(freeDoors == 1);
        }
        if (freeOxygen>=0) {
            ship.setFreeO2(freeOxygen == 1);
        }
        if (freeMedical>=0) {
            ship.setFreeMed(freeMedical == 1);
        }
        if (freeSensors>=0) {
            ship.setFreeSensors(freeSensors == 1);
        }
        if (hackAlert>=0) {
            ship.setHackAlert(hackAlert == 1);
        }
        if (boardersAlert>=0) {
            ship.setBoardingAlert(boardersAlert == 1);
        }
        
        // Charges add a percentage of the matching maximum: chargeHd 25 with maxHyperdriveEnergy
        // 200 adds 50. Drains pass the percentage as a fraction, so 25 becomes 0.25. When both are
        // set, the charge runs before the drain. Values of 0 or below do nothing.
        if (chargeHd>0) {
            ship.addHyperdriveEnergy(ship.maxHyperdriveEnergy * chargeHd / 100);
        }
        if (dechargeHd>0) {
            ship.drainHyperdriveEnergy(dechargeHd / 100.0);
        }
        if (chargeEngines>0) {
            ship.addEngineEnergy(ship.batteryCapacity * chargeEngines / 100);
        }
        if (dechargeEngines>0) {
            ship.drainEnginePower(dechargeEngines / 100.0);
        }
        if (chargeCloak>0) {
            ship.addCloakEnergy(ship.maxCloakEnergy * chargeCloak / 100);
        }
        if (dechargeCloak>0) {
            ship.drainCloakEnergy(dechargeCloak / 100.0);
        }
        // Weapon charge is applied to each Fighter returned by getDoors, relative to that
        // Fighter's own maxEnergy.
        if (chargeWeapons>0 || dechargeWeapons>0) {
            for (Fighter door : ship.getDoors()) {
                if (chargeWeapons>0) {
                    door.addEnergy(door.maxEnergy * chargeWeapons / 100);
                }
                if (dechargeWeapons>0) {
                    door.drainEnergy(dechargeWeapons / 100.0);
                }
            }
        }
        // In the tables, charges run before drains and kinds before models. A system matched by
        // both a kind and its name gets both changes.
        for (Map.Entry<ModuleKind, Integer> ce : chargeSystemType.entrySet()) {
            for (ShipSystem sys : ship.getSystemsOfType(ce.getKey())) {
                sys.addEnergy(sys.maxEnergy*ce.getValue()/100);
            }
        }
        for (Map.Entry<ModuleKind, Integer> ce : dechargeSystemType.entrySet()) {
            for (ShipSystem sys : ship.getSystemsOfType(ce.getKey())) {
                sys.drainEnergy(ce.getValue() / 100.0);
            }
        }
        for (Map.Entry<String, Integer> ce : chargeSystemModel.entrySet()) {
            for (ShipSystem sys : ship.getSystemsByName(ce.getKey())) {
                sys.addEnergy(sys.maxEnergy*ce.getValue()/100);
            }
        }
        for (Map.Entry<String, Integer> ce : dechargeSystemModel.entrySet()) {
            for (ShipSystem sys : ship.getSystemsByName(ce.getKey())) {
                sys.drainEnergy(ce.getValue() / 100.0);
            }
        }
        
        // A null or empty target is skipped, and a target that resolves to null requests no jump.
        if (hyperJump!=null && !hyperJump.isEmpty()) {
            Point p = DataFiles.resolvePoint(hyperJump, c2, c2, ship, ship.controller);
            if (p!=null) {
                ship.requestJump(p.x, p.y);
            }
        }
        
        if (shipColor!=null) {
            ship.setShadeShip(resolveText(shipColor, c2, c2, ship, ship.controller, params));
        }
        if (shieldColor!=null) {
            ship.setShadeShields(resolveText(shieldColor, c2, c2, ship, ship.controller, params));
        }
        if (newName!=null) {
            ship.setName(resolveText(newName, c2, c2, ship, ship.controller, params));
        }
        // Cancellations happen before shipAis are added, so tasks added in this run are not
        // cancelled by it.
        if (!removeShipAiTypes.isEmpty()) {
            for (AiType ait : removeShipAiTypes) {
                ship.cancelTasksOfType(ait);
            }
        }
        if (!removeShipAiIds.isEmpty()) {
            for (String id : removeShipAiIds) {
                ship.cancelTasksNamed(id);
            }
        }
        if (!shipAis.isEmpty()) {
            ship.addTasks(shipAis);
        }
        
        // Looks up systems by the names of three shop kinds; only the ones that are Generator
        // instances are restocked.
        if (restockTraders) {
            for (ShipSystem ss : ship.getSystemsByNames(Arrays.asList(
                ModuleKind.SYSTEMS_SHOP.name(),
                ModuleKind.CONSUMABLES_SHOP.name(),
                ModuleKind.SHIPS_SHOP.name()))) {
                if (ss instanceof Generator) {
                    ((Generator)ss).restock();
                }
            }
        }
        
        if (systemInstaller!=null) {
            systemInstaller.apply(ship, ship.controller, params);
        }
        
        // Removals run before additions, so an event that is both removed and added stays, placed
        // at the end of the list.
        removeMatching(ship.deathEvents, removeDeathEvents, removeAllDeathEvents);
        removeMatching(ship.damageEvents, removeDamageEvents, removeAllDamageEvents);
        removeMatching(ship.jumpEvents, removeJumpEvents, removeAllJumpEvents);
        
        ship.deathEvents.addAll(deathEvents);
        ship.damageEvents.addAll(damageEvents);
        ship.jumpEvents.addAll(jumpEvents);
        if (randomDeathEvent>=0) {
            ship.randomDeathEvent = randomDeathEvent == 1;
        }
        if (randomDamageEvent>=0) {
            ship.randomDamageEvent = randomDamageEvent == 1;
        }
        if (randomJumpEvent>=0) {
            ship.randomJumpEvent = randomJumpEvent == 1;
        }
        
        // Ejections run last so they see the cargo after all the adds, removals and installs
        // above.
        applyEjections(ship);
    }
    
    /**
     * Walks the list from the end so that removing by index never shifts unvisited entries. With
     * removeAll false it stops at its first hit, which is the last match: for [A, B, A] with match
     * A it leaves [A, B]; with removeAll true it leaves [B]. An empty match set leaves the list
     * unchanged.
     */
    private void removeMatching(ArrayList<String> zones, Set<String> matches, boolean removeAll) {
        for (int i=zones.size()-1; i>=0; i--) {
            if (matches.contains(zones.get(i))) {
                zones.remove(i);
                if (!removeAll) {
                    return;
                }
            }
        }
    }
    
    /**
     * A positive zone adds the immunity, zero removes it, and a negative zone leaves it as it is.
     * The immunity is keyed by the enum constant's name.
     */
    private void applyHazardImmunity(Ship ship, int zone, HazardType hz) {
        if (zone>0) {
            ship.addHazardImmunity(hz.name());
        } else if (zone == 0) {
            ship.removeHazardImmunity(hz.name());
        }
    }
    
    /**
     * Needs a controller; without one nothing is ejected, not even scrap. Cargo is scanned from
     * slot 0 up. Because && binds tighter than ||, ejectAllCargo alone ejects every non-empty slot
     * of any kind. Otherwise only ship systems whose kind or model key is listed are ejected.
     */
    private void applyEjections(Ship ship) {
        if (ship.controller == null) {
            return;
        }
        if (ejectAllCargo || !ejectSystemTypesFromCargo.isEmpty() || !ejectSystemModelsFromCargo.isEmpty()) {
            for (int i=0; i<ship.cargo.length; i++) {
                NamedParticipant npc = ship.getCargo(i);
                if (npc!=null) {
                    if (ejectAllCargo || npc.ship == ItemType.SHIP_SYSTEM && 
                        (ejectSystemTypesFromCargo.contains(((ShipSystem)npc).type) ||
                        ejectSystemModelsFromCargo.contains(((ShipSystem)npc).key))) {
                        ship.controller.ejectItemAt(ship, i, getEjectDirection());
                    }
                } 
            }
        }
        
        // Counts of 0 or below are skipped.
        if (ejectScrap>0) {
            ship.controller.ejectCargo(ship, ejectScrap, getEjectDirection());
        }
        
        if (ejectMissiles>0) {
            ship.controller.ejectStored(ship, AmmoType.MISSILE, ejectMissiles, getEjectDirection());
        }
        
        if (ejectDrones>0) {
            ship.controller.ejectStored(ship, AmmoType.DRONE, ejectDrones, getEjectDirection());
        }
    }
    
    /**
     * Called once per ejection, so in random mode separate items can leave in different
     * directions.
     */
    private Direction getEjectDirection() {
        Direction d;
        if (randomEjectDirection) {
            d = DataFiles.randomDirection();
        } else {
            d = ejectDirection;
        }
        return d;
    }
    
    /**
     * Matches names case-insensitively and passes unknown names to the parent. Integer options use
     * parseInt and throw NumberFormatException on non-numeric text. Flags are true only for "1" or
     * "true", so "yes" sets false. Repeated names overwrite scalar fields but add up in the
     * collections.
     */
    @Override
    public void setParameter(String name, String value){
        if (name.equalsIgnoreCase("give_scrap")) {
            giveScrap = value;
        } else if (name.equalsIgnoreCase("no_sector_events")) {
            this.noSectorEvents = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("hull_hazard_immunity")) {
            this.hullHazardImmunity = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("emp_hazard_immunity")) {
            this.empHazardImmunity = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("storm_hazard_immunity")) {
            this.stormHazardImmunity = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("fire_hazard_immunity")) {
            this.fireHazardImmunity = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("safe_zone")) {
            this.safeZone = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("free_doors")) {
            this.freeDoors = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("free_oxygen")) {
            this.freeOxygen = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("free_medical")) {
            this.freeMedical = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("free_sensors")) {
            this.freeSensors = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("hack_alert")) {
            this.hackAlert = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("boarders_alert")) {
            this.boardersAlert = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("take_scrap")) {
            takeScrap = value;
        } else if (name.equalsIgnoreCase("give_hull")) {
            giveHull = value;
        } else if (name.equalsIgnoreCase("take_hull")) {
            takeHull = value;
        } else if (name.equalsIgnoreCase("give_shields")) {
            giveShields = value;
        } else if (name.equalsIgnoreCase("take_shields")) {
            takeShields = value;
        } else if (name.equalsIgnoreCase("give_missiles")) {
            giveMissiles = value;
        } else if (name.equalsIgnoreCase("take_missiles")) {
            takeMissiles = value;
        } else if (name.equalsIgnoreCase("give_drones")) {
            giveDrones = value;
        } else if (name.equalsIgnoreCase("take_drones")) {
            takeDrones = value;
        } else if (name.equalsIgnoreCase("remove_system_type_from_cargo")) {
            // Kinds that DataFiles.getModuleKind cannot resolve are ignored without a log line;
            // the same holds for the other kind options below.
            ModuleKind mk = DataFiles.getModuleKind(value);
            if (mk!=null) {
                this.removeSystemTypeFromCargo.add(mk);
            }
        } else if (name.equalsIgnoreCase("remove_system_model_from_cargo")) {
            this.removeSystemModelFromCargo.add(value);
        } else if (name.equalsIgnoreCase("remove_system_type")) {
            ModuleKind mk = DataFiles.getModuleKind(value);
            if (mk!=null) {
                this.removeSystemType.add(mk);
            }
        } else if (name.equalsIgnoreCase("remove_system_model")) {
            this.removeSystemModel.add(value);
        } else if (name.equalsIgnoreCase("uninstall_system_type")) {
            ModuleKind mk = DataFiles.getModuleKind(value);
            if (mk!=null) {
                this.uninstallSystemType.add(mk);
            }
        } else if (name.equalsIgnoreCase("uninstall_system_model")) {
            this.uninstallSystemModel.add(value);
        } else if (name.equalsIgnoreCase("install_random_system")) {
            installRandom = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("install_system_model")) {
            this.installSystemModels.add(value);
        } else if (name.equalsIgnoreCase("install_from_cargo")) {
            // The format is "cargo:x:y", with the cargo slot counted from 1: "2:4:5" stores slot
            // index 1 at Point(4,5). Any other number of parts is logged and ignored.
            String[] parts = value.split(":");
            if (parts.length == 3) {
                Point p = new Point(
                    Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2])
                );
                int c = Integer.parseInt(parts[0])-1;
                this.installFromCargo.put(p, c);
            } else {
                Logger.getGlobal().info(name + " - " + value + " missing coordinates or cargo number");
            }
        } else if (name.equalsIgnoreCase("install_random_direct_system")) {
            installRandomDirect = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("install_system_model_direct")) {
            // The format is "model:x:y". A model name containing ':' yields more than three parts
            // and is rejected.
            String[] parts = value.split(":");
            if (parts.length == 3) {
                Point p = new Point(
                    Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2])
                );
                this.installSystemModelsDirect.put(p, parts[0]);
            } else {
                Logger.getGlobal().info(name + " - " + value + " missing coordinates or model name");
            }
        } else if (name.equalsIgnoreCase("add_system_model_to_cargo")) {
            this.addSystemModelToCargo.add(value);
        } else if (name.equalsIgnoreCase("break_system_type")) {
            ModuleKind mk = DataFiles.getModuleKind(value);
            if (mk!=null) {
                this.breakSystemType.add(mk);
            }
        } else if (name.equalsIgnoreCase("repair_system_type")) {
            ModuleKind mk = DataFiles.getModuleKind(value);
            if (mk!=null) {
                this.repairSystemType.add(mk);
            }
        } else if (name.equalsIgnoreCase("break_system_model")) {
            this.breakSystemModel.add(value);
        } else if (name.equalsIgnoreCase("repair_system_model")) {
            this.repairSystemModel.add(value);
        } else if (name.equalsIgnoreCase("all_mob_ships")) {
            this.allMobShips = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("repair_breaches")) {
            repairBreaches = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("put_out_fires")) {
            putOutFires = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("random_pos")) {
            this.randomPos = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("add_random_cargo")) {
            this.addRandomCargo = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("pos")) {
            this.pos = value;
        } else if (name.equalsIgnoreCase("add_explored_sector")) {
            addExploredSector.add(value);
        } else if (name.equalsIgnoreCase("remove_explored_sector")) {
            removeExploredSector.add(value);
        } else if (name.equalsIgnoreCase("add_explored_sector_range")) {
            // The range format is "x1:y1-x2:y2", and the corners may come in either order:
            // "3:1-1:2" expands to x 1..3 and y 1..2, six entries. Coordinates must be
            // non-negative because '-' separates the corners, and a value without '-' throws when
            // the second corner is read.
            String[] corners = value.split("-");
            String[] a = corners[0].trim().split(":");
            Point s = new Point(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
            String[] b = corners[1].trim().split(":");
            Point e = new Point(Integer.parseInt(b[0]), Integer.parseInt(b[1]));
            int sx = Math.min(s.x, e.x);
            int ex = Math.max(s.x, e.x);
            int sy = Math.min(s.y, e.y);
            int ey = Math.max(s.y, e.y);
            for (int x = sx; x<=ex; x++) {
                for (int y = sy; y<=ey; y++) {
                    addExploredSector.add(x+":"+y);
                }
            }
        } else if (name.equalsIgnoreCase("remove_explored_sector_range")) {
            // Same expansion as the add variant, feeding removeExploredSector.
            String[] corners = value.split("-");
            String[] a = corners[0].trim().split(":");
            Point s = new Point(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
            String[] b = corners[1].trim().split(":");
            Point e = new Point(Integer.parseInt(b[0]), Integer.parseInt(b[1]));
            int sx = Math.min(s.x, e.x);
            int ex = Math.max(s.x, e.x);
            int sy = Math.min(s.y, e.y);
            int ey = Math.max(s.y, e.y);
            for (int x = sx; x<=ex; x++) {
                for (int y = sy; y<=ey; y++) {
                    removeExploredSector.add(x+":"+y);
                }
            }
        } else if (name.equalsIgnoreCase("all_sector_ships")) {
            this.allSectorShips = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("for_ship_name")) {
            shipName = value;
        } else if (name.equalsIgnoreCase("for_owner")) {
            owner = value;
        } else if (name.equalsIgnoreCase("for_crew_name")) {
            crewName = value;
        } else if (name.equalsIgnoreCase("for_race")) {
            // Race and class are looked up once here, while the text filters are resolved again on
            // every execute.
            race = DataFiles.getRaceStats(value);
        } else if (name.equalsIgnoreCase("for_ship_class")) {
            shipClass = DataFiles.getShipClass(value);
        } else if (name.equalsIgnoreCase("for_pos_area_start")) {
            this.posAreaStart = value;
        } else if (name.equalsIgnoreCase("for_pos_area_end")) {
            this.posAreaEnd = value;
        } else if (name.equalsIgnoreCase("charge_hd")) {
            this.chargeHd = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("decharge_hd")) {
            this.dechargeHd = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("charge_engines")) {
            this.chargeEngines = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("decharge_engines")) {
            this.dechargeEngines = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("charge_weapons")) {
            this.chargeWeapons = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("decharge_weapons")) {
            this.dechargeWeapons = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("charge_cloak")) {
            this.chargeCloak = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("decharge_cloak")) {
            this.dechargeCloak = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("charge_system_type")) {
            // The format is "KIND:percent". Entries with the wrong number of parts or an unknown
            // kind are ignored silently, and a later entry for the same key replaces the earlier
            // one.
            String[] parts = value.split(":");
            if (parts.length == 2) {
                ModuleKind mk = DataFiles.getModuleKind(parts[0]);
                if (mk!=null) {
                    this.chargeSystemType.put(mk, Integer.parseInt(parts[1]));
                }
            }
        } else if (name.equalsIgnoreCase("decharge_system_type")) {
            String[] parts = value.split(":");
            if (parts.length == 2) {
                ModuleKind mk = DataFiles.getModuleKind(parts[0]);
                if (mk!=null) {
                    this.dechargeSystemType.put(mk, Integer.parseInt(parts[1]));
                }
            }
        } else if (name.equalsIgnoreCase("charge_system_model")) {
            // The format is "model:percent", with the same rules as the kind variant.
            String[] parts = value.split(":");
            if (parts.length == 2) {
                this.chargeSystemModel.put(parts[0], Integer.parseInt(parts[1]));
            }
        } else if (name.equalsIgnoreCase("decharge_system_model")) {
            String[] parts = value.split(":");
            if (parts.length == 2) {
                this.dechargeSystemModel.put(parts[0], Integer.parseInt(parts[1]));
            }
        } else if (name.equalsIgnoreCase("add_crew")) {
            this.addCrew.add(value);
        } else if (name.equalsIgnoreCase("remove_crew")) {
            this.removeCrew.add(value);
        } else if (name.equalsIgnoreCase("set_owner")) {
            this.setOwner = value;
        } else if (name.equalsIgnoreCase("hyper_jump")) {
            this.hyperJump = value;
        } else if (name.equalsIgnoreCase("ship_color")) {
            this.shipColor = value;
        } else if (name.equalsIgnoreCase("shield_color")) {
            this.shieldColor = value;
        } else if (name.equalsIgnoreCase("new_name")) {
            this.newName = value;
        } else if (name.equalsIgnoreCase("remove_ship_ai_type")) {
            AiType at = DataFiles.getAiType(value);
            if (at!=null) {
                this.removeShipAiTypes.add(at);
            }
        } else if (name.equalsIgnoreCase("remove_ship_ai_id")) {
            this.removeShipAiIds.add(value);
        } else if (name.equalsIgnoreCase("eject_direction")) {
            Direction d = DataFiles.getDirection(value);
            if (d!=null) {
                this.ejectDirection = d;
            }
        } else if (name.equalsIgnoreCase("eject_system_type_from_cargo")) {
            ModuleKind mk = DataFiles.getModuleKind(value);
            if (mk!=null) {
                this.ejectSystemTypesFromCargo.add(mk);
            }
        } else if (name.equalsIgnoreCase("eject_system_model_from_cargo")) {
            this.ejectSystemModelsFromCargo.add(value);
        } else if (name.equalsIgnoreCase("random_eject_direction")) {
            this.randomEjectDirection = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("eject_all_cargo")) {
            this.ejectAllCargo = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("eject_scrap")) {
            this.ejectScrap = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("eject_missiles")) {
            this.ejectMissiles = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("eject_drones")) {
            this.ejectDrones = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("chain_events_to_modified")) {
            this.chainEventsToModified = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("ignore_passenger_access")) {
            this.ignorePassengerAccess = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("remove_all_systems")) {
            this.removeAllSystems = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("restock_traders")) {
            this.restockTraders = "1".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("death_event")) {
            // Event names are upper-cased here and in the removal options, so names given in any
            // case compare equal to one another.
            deathEvents.add(value.toUpperCase());
        } else if (name.equalsIgnoreCase("damage_event")) {
            damageEvents.add(value.toUpperCase());
        } else if (name.equalsIgnoreCase("jump_event")) {
            jumpEvents.add(value.toUpperCase());
        } else if (name.equalsIgnoreCase("random_death_event")) {
            randomDeathEvent = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("random_damage_event")) {
            randomDamageEvent = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("random_jump_event")) {
            randomJumpEvent = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("remove_death_event")) {
            removeDeathEvents.add(value.toUpperCase());
        } else if (name.equalsIgnoreCase("remove_damage_event")) {
            removeDamageEvents.add(value.toUpperCase());
        } else if (name.equalsIgnoreCase("remove_jump_event")) {
            removeJumpEvents.add(value.toUpperCase());
        } else if (name.equalsIgnoreCase("remove_all_death_events")) {
            removeAllDeathEvents = "1".equalsIgnoreCase(value) ||
                    "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("remove_all_damage_events")) {
            removeAllDamageEvents = "1".equalsIgnoreCase(value) ||
                    "true".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("remove_all_jump_events")) {
            removeAllJumpEvents = "1".equalsIgnoreCase(value) ||
                    "true".equalsIgnoreCase(value);
        } else {
            // Anything not matched above is passed to the parent.
            super.setParameter(name, value);
        }
    }
}
