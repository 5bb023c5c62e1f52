/*
 * Describes how to build a ship from key/value parameters and builds it on request. setParameter
 * is called once per parsed key: list-valued keys append, and the rest overwrite a field.
 * spawnShip then creates a single ship from a randomly chosen model and copies the stored crew,
 * flags, immunities, position, resources, name and event lists onto it. Text values are resolved
 * against the performer, ship, sector and cache passed in. The optional postProcessor is applied
 * last, and the finished ship is returned to the caller.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.DataFiles;

public class ShipSpawnRule {
	/**
	 * Candidate models passed to DataFiles.generateShip; when any are present they are used
	 * instead of shipModels.
	 */
	public final ArrayList<String> genShipModels = new ArrayList<>();
    /**
     * Candidate models created from DataFiles.shipLibrary; these are only used when genShipModels
     * is empty.
     */
    public final ArrayList<String> shipModels = new ArrayList<>();
    public boolean randomShipName;
    public boolean randomPos;
    public String pos;
    public int minMissileAmmo;
    public int maxMissileAmmo;
    public int minDroneAmmo;
    public int maxDroneAmmo;
    public int minScrap;
    public int maxScrap;
    public String distress;
    /**
     * Defaults to 1; spawnShip itself always builds one ship per call.
     */
    public int shipQty = 1;
    public int minHealth;
    public int maxHealth;
    public String shipName;
    public String shipOwner;
    public boolean freeDoors;
    public boolean freeLifeSupport;
    public boolean freeShields;
    public boolean freeSensors;
    public boolean safeZone;
    public boolean transparentCells;
    public ArrayList<String> shipCrew = new ArrayList<>();
    public ArrayList<ShipTask> effects = new ArrayList<>();
    public boolean randomNpcOnShip;
    public ArrayList<MobTemplate> crews = new ArrayList<>();
    public boolean randomDeathEvent;
    public ArrayList<String> deathEvents = new ArrayList<>();
    public boolean randomDamageEvent;
    public ArrayList<String> damageEvents = new ArrayList<>();
    public boolean randomJumpEvent;
    public ArrayList<String> jumpEvents = new ArrayList<>();
    public OptionalEquipment postProcessor;
    public boolean noSectorEvents;
    public boolean hullHazardImmunity;
    public boolean empHazardImmunity;
    public boolean stormHazardImmunity;
    public boolean fireHazardImmunity;

    public Ship spawnShip(final Sector sector, final Crewman performer, final Ship ship, final HashMap<String, Object> cache) {
        // With no models configured, no ship is produced and null is returned.
        if (genShipModels.isEmpty() && shipModels.isEmpty()) {
            return null;
        }

        Ship newShip = null;
        if (!genShipModels.isEmpty()) {
            // A new random pick is made on every call, so repeated spawns from one rule can differ
            // in model.
            final String model = genShipModels.get(new Random().nextInt(genShipModels.size()));
            newShip = DataFiles.generateShip(model);
        } else if (!shipModels.isEmpty()) {
            final String model = shipModels.get(new Random().nextInt(shipModels.size()));
            final Ship copy = DataFiles.shipLibrary.createShip(model);
            newShip = copy;
        }
        // Also returns null when the generator or library cannot build the chosen model.
        if (newShip == null) {
            return null;
        }

        for (final String crew : shipCrew) {
            // Each crew entry is resolved separately, so placeholders can depend on the performer,
            // ship or sector.
            newShip.addCrew(ScriptEvent.resolveText(crew, performer, performer, ship, sector, cache));
        }
        if (shipOwner != null && !shipOwner.isEmpty()) {
        	String owner = ScriptEvent.resolveText(shipOwner, performer, performer, ship, sector, cache);
            // The owner is also added as crew before being set as owner, so an owner is always
            // part of the crew list.
            newShip.addCrew(owner);
            newShip.setOwner(owner);
        }
        newShip.freeDoors = freeDoors;
        newShip.freeMed = freeLifeSupport;
        newShip.freeO2 = freeShields;
        newShip.freeSensors = freeSensors;
        newShip.inSafeZone = safeZone;
        newShip.transparentCells = transparentCells; 
        
        newShip.setNoSectorEvents(noSectorEvents);
        if (hullHazardImmunity) {
        	// Immunities are passed by enum constant name rather than as the enum value.
        	newShip.addHazardImmunity(HazardType.HULL_DAMAGE.name());
        }
        if (empHazardImmunity) {
        	newShip.addHazardImmunity(HazardType.EMP.name());
        }
        if (stormHazardImmunity) {
        	newShip.addHazardImmunity(HazardType.STORM.name());
        }
        if (fireHazardImmunity) {
        	newShip.addHazardImmunity(HazardType.FIRE.name());
        } 
        // Tasks are added from this rule's list, so every ship spawned by the rule receives the
        // same task entries.
        newShip.addTasks(effects);

        // A random position overrides pos; with neither set, the model's own position is kept.
        if (randomPos) {
            newShip.position = DataFiles.randomPosition();
        } else if (pos != null && !pos.isEmpty()) {
            newShip.position = DataFiles.toPosition(DataFiles.resolvePoint(pos, performer, performer, ship, sector));
        }

        // Each amount is drawn between its min and max; both default to 0, so a ship gets 0 unless
        // they are set.
        newShip.missileAmmo = DataFiles.randomBetween(minMissileAmmo, maxMissileAmmo);
        newShip.droneAmmo = DataFiles.randomBetween(minDroneAmmo, maxDroneAmmo);
        newShip.scrap = DataFiles.randomBetween(minScrap, maxScrap);
        // Health is only changed when both bounds are positive. The ship then starts at full
        // health; for example, bounds 20 and 30 might give maxHealth 24 and health 24.
        if (minHealth > 0 && maxHealth > 0) {
            newShip.maxHealth = DataFiles.randomBetween(minHealth, maxHealth);
            newShip.health = newShip.maxHealth;
        }

        if (randomShipName) {
            // Stations get a station-style generated name; every other hull class gets a ship
            // name.
            if (newShip.hullClass == ShipClass.STATION) {
                newShip.name = DataFiles.generateStationName();
            } else {
                newShip.name = DataFiles.generateShipName();
            }
            if (shipName != null && !shipName.isEmpty()) {
            	// With both options set, the resolved shipName is put in front of the generated
            	// name with no separator; for example, "Red " and "Star" give "Red Star".
            	newShip.name = ScriptEvent.resolveText(shipName, performer, performer, ship, sector, cache) + newShip.name;
            }
        } else if (shipName != null && !shipName.isEmpty()) {
        	newShip.name = ScriptEvent.resolveText(shipName, performer, performer, ship, sector, cache);
        }
        // Shields start full, at the model's maximum.
        newShip.shields = newShip.maxShields;
        newShip.distressMessage = distress;

        // Event names are appended to any the model already carries.
        newShip.deathEvents.addAll(deathEvents);
        newShip.damageEvents.addAll(damageEvents);
        newShip.jumpEvents.addAll(jumpEvents);

        newShip.randomDeathEvent = randomDeathEvent;
        newShip.randomDamageEvent = randomDamageEvent;
        newShip.randomJumpEvent = randomJumpEvent;

        // Runs last, so the post-processor sees the fully configured ship.
        if (postProcessor != null) {
            postProcessor.apply(newShip, sector, cache);
        }
        return newShip;
    }

    /**
     * Boolean keys are true only for "1" or "true" in any case, and any other value gives false.
     * Numeric keys throw NumberFormatException on non-numeric text. Model, crew and event keys may
     * repeat, and each use adds one entry.
     */
    public void setParameter(final String par, final String val) {
        if (par.equalsIgnoreCase("gen_ship_model")) {
            genShipModels.add(val);
        } else if (par.equalsIgnoreCase("ship_model")) {
            shipModels.add(val);
        } else if (par.equalsIgnoreCase("ship_qty")) {
            shipQty = Integer.parseInt(val);
        } else if (par.equalsIgnoreCase("ship_name")) {
            shipName = val;
        } else if (par.equalsIgnoreCase("random_ship_name")) {
            randomShipName = (("").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("ship_owner")) {
            shipOwner = val;
        } else if (par.equalsIgnoreCase("free_doors")) {
            freeDoors = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("")) {
            freeLifeSupport = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("")) {
            freeShields = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("free_sensors")) {
            freeSensors = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("safe_zone")) {
            safeZone = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("no_sector_events")) {
            noSectorEvents = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("hull_hazard_immunity")) {
        	hullHazardImmunity = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("emp_hazard_immunity")) {
        	empHazardImmunity = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("storm_hazard_immunity")) {
        	stormHazardImmunity = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("fire_hazard_immunity")) {
        	fireHazardImmunity = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("transparent_cells")) {
            transparentCells = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("ship_crew")) {
            shipCrew.add(val);
        } else if (par.equalsIgnoreCase("random_pos")) {
            randomPos = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("pos")) {
            pos = val;
        } else if (par.equalsIgnoreCase("min_missile_ammo")) {
            minMissileAmmo = Integer.parseInt(val);
        } else if (par.equalsIgnoreCase("max_missile_ammo")) {
            maxMissileAmmo = Integer.parseInt(val);
        } else if (par.equalsIgnoreCase("min_drone_ammo")) {
            minDroneAmmo = Integer.parseInt(val);
        } else if (par.equalsIgnoreCase("max_drone_ammo")) {
            maxDroneAmmo = Integer.parseInt(val);
        } else if (par.equalsIgnoreCase("min_scrap")) {
            minScrap = Integer.parseInt(val);
        } else if (par.equalsIgnoreCase("max_scrap")) {
            maxScrap = Integer.parseInt(val);
        } else if (par.equalsIgnoreCase("distress")) {
            distress = val;
        } else if (par.equalsIgnoreCase("min_health")) {
            minHealth = Integer.parseInt(val);
        } else if (par.equalsIgnoreCase("max_health")) {
            maxHealth = Integer.parseInt(val);
        } else if (par.equalsIgnoreCase("random_npc_on_ship")) {
            randomNpcOnShip = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("death_event")) {
            deathEvents.add(val);
        } else if (par.equalsIgnoreCase("damage_event")) {
            damageEvents.add(val);
        } else if (par.equalsIgnoreCase("jump_event")) {
            jumpEvents.add(val);
        } else if (par.equalsIgnoreCase("random_death_event")) {
            randomDeathEvent = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("random_damage_event")) {
            randomDamageEvent = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (par.equalsIgnoreCase("random_jump_event")) {
            randomJumpEvent = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
        } else if (!par.equalsIgnoreCase("TYPE")) {
            Logger.getGlobal().info("Unknown ship parameter " + par + " in ship with name [" + this.shipName + "]");
        }
    }
}
