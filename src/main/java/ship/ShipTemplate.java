/*
 * Holds the settings for spawning ships and turns them into Ship2 instances. setAttribute fills
 * the settings from string pairs. createShip picks a model and resolves crew, owner and name text
 * through BaseEvent.resolveText against the target crewman, event ship, sector and execution
 * memory. It then copies flags and rolled ranges onto the ship and finally lets an optional
 * RandomShipSpawner install systems. Model, crew and event keys append to lists, while every other
 * key overwrites its field.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;

public class ShipTemplate {

	/**
	 * When genShipModels has entries, createShip uses only that list and ignores shipModels.
	 */
	public final ArrayList<String> genShipModels = new ArrayList<String>();
	public final ArrayList<String> shipModels = new ArrayList<String>();
	public boolean randomName;
	public boolean randomPos;
	public String pos;
	public int minMissileAmmo;
	public int maxMissileAmmo;
	public int minDroneAmmo;
	public int maxDroneAmmo;
	public int minScrap;
	public int maxScrap;
	public String distress;
	public int qty = 1;
	public int minHealth;
	public int maxHealth;
	public String name;
	public String owner;
	public boolean freeDoors;
	public boolean freeMed;
	public boolean freeOxygen;
	public boolean freeSensors;
	public boolean safeZone;
	public boolean transparentCells;
	public ArrayList<String> crew = new ArrayList<String>();
	public ArrayList<ConditionalOrder> npcAis = new ArrayList<ConditionalOrder>();
	public boolean randomNpcOnShip;
	public ArrayList<NpcTemplate> npcs = new ArrayList<NpcTemplate>();
	public boolean randomDeathEvent;
	public ArrayList<String> deathEvents = new ArrayList<String>();
	public boolean randomDamageEvent;
	public ArrayList<String> damageEvents = new ArrayList<String>();
	public boolean randomJumpEvent;
	public ArrayList<String> jumpEvents = new ArrayList<String>();
	public RandomShipSpawner randomizer;
	public boolean noSectorEvents;
	public boolean hullHazardImmunity;
	public boolean empImmunity;
	public boolean stormImmunity;
	public boolean fireImmunity;
	/**
	 * -1 means unset, and createShip then keeps the ship's own tractor beam values. For
	 * advTractorBeam, 1 turns it on and any other non-negative number turns it off.
	 */
	public int tractorBeamRange = -1;
	public int advTractorBeam = -1;

	public ShipTemplate() {
	}

	public Ship2 createShip(Sector3 sector, Crewman2 target,
			Ship2 event_ship, HashMap<String, Object> execution_memory) {
		// Returns null when no model is listed or the model lookup yields no ship, so callers must
		// check the result.
		if (genShipModels.isEmpty() && shipModels.isEmpty())
			return null;

		Ship2 s = null;
		if (!genShipModels.isEmpty()) {
			// nextInt(size) picks an index from 0 to size-1, so with three models each one is
			// chosen about one time in three.
			s = GameConfig.generateShip(genShipModels.get(new Random().nextInt(genShipModels.size())));
		} else if (!shipModels.isEmpty()) {
			String model = shipModels.get(new Random().nextInt(shipModels.size()));
			s = GameConfig.world.getShipModel(model);
		}
		if (s == null)
			return null;

		// Each crew entry is resolved as text, with the target passed in both crewman positions.
		// The owner is added as crew as well as being set as owner.
		for (String s1 : crew) {
			s.addCrew(BaseEvent.resolveText(s1, target, target, event_ship, sector, execution_memory));
		}
		if (owner != null && !owner.isEmpty()) {
			String n = BaseEvent.resolveText(owner, target, target, event_ship, sector, execution_memory);
			s.addCrew(n);
			s.setOwner(n);
		}
		s.freeDoors = this.freeDoors;
		s.freeMed = this.freeMed;
		s.freeO2 = this.freeOxygen;
		s.freeSensors = this.freeSensors;
		s.safeZone = this.safeZone;
		s.transparentCells = transparentCells;
		s.setNoSectorEvents(noSectorEvents);
		if (hullHazardImmunity) {
			s.addHazardImmunity(HazardType2.HULL_DAMAGE.name());
		}
		if (empImmunity) {
			s.addHazardImmunity(HazardType2.EMP.name());
		}
		if (stormImmunity) {
			s.addHazardImmunity(HazardType2.STORM.name());
		}
		if (fireImmunity) {
			s.addHazardImmunity(HazardType2.FIRE.name());
		}
		// The raw cast passes the ConditionalOrder list to addAis without a generic type check.
		s.addAis((List) npcAis);
		// randomPos takes priority over pos; with neither set, the model's position is kept.
		if (randomPos) {
			s.position = GameConfig.randomPosition();
		} else if (pos != null && !pos.isEmpty()) {
			s.position = GameConfig.positionOf(GameConfig.parsePoint(pos, target, target,
					event_ship, sector));
		}
		// Ammo and scrap are rolled on every call; each bound defaults to 0 when its key is
		// absent.
		s.missiles = GameConfig.randomInt(minMissileAmmo, maxMissileAmmo);
		s.drones = GameConfig.randomInt(minDroneAmmo, maxDroneAmmo);
		s.scrap = GameConfig.randomInt(minScrap, maxScrap);
		// Health is replaced only when both bounds are positive, so min 10 with max 0 keeps the
		// model's health. The ship starts at its new maximum.
		if (minHealth > 0 && maxHealth > 0) {
			s.maxHealth = GameConfig.randomInt(minHealth, maxHealth);
			s.health = s.maxHealth;
		}
		// With randomName, name becomes a prefix, so "Pirate " gives "Pirate " followed by a
		// generated name; stations use a separate station-name generator. Without randomName, an
		// empty name keeps the model's name.
		if (randomName) {
			if (s.hullType == ObjectType.STATION)
				s.shipName = GameConfig.randomStationName();
			else
				s.shipName = GameConfig.generateName();
			if (name != null && !name.isEmpty())
				s.shipName = BaseEvent.resolveText(name, target, target,
						event_ship, sector, execution_memory) + s.shipName;
		} else {
			if (name != null && !name.isEmpty())
				s.shipName = BaseEvent.resolveText(name, target, target,
						event_ship, sector, execution_memory);
		}
		// Shields start full after all other stats are set.
		s.shields = s.maxShields;
		s.distressSignal = this.distress;
		// addAll appends the template's event names after any that the model ship already carries.
		s.deathEvents.addAll(deathEvents);
		s.damageEvents.addAll(damageEvents);
		s.jumpEvents.addAll(jumpEvents);
		s.randomDeathEvent = randomDeathEvent;
		s.randomDamageEvent = randomDamageEvent;
		s.randomJumpEvent = randomJumpEvent;
		if (tractorBeamRange >= 0) {
			s.tractorBeamRange = tractorBeamRange;
		}
		if (advTractorBeam >= 0) {
			s.advTractorBeam = advTractorBeam == 1;
		}
		// The randomizer runs last, on the otherwise configured ship, with the same sector and
		// memory.
		if (randomizer != null)
			randomizer.spawn(s, sector, execution_memory);
		return s;
	}

	/**
	 * Keys match regardless of case. Numeric keys throw NumberFormatException on non-numeric text,
	 * and flags are true only for "1" or "true". Repeating a model, crew or event key adds another
	 * entry.
	 */
	public void setAttribute(String key, String value) {
		if (key.equalsIgnoreCase("gen_ship_model")) {
			genShipModels.add(value);
		} else if (key.equalsIgnoreCase("ship_model")) {
			shipModels.add(value);
		} else if (key.equalsIgnoreCase("ship_qty")) {
			this.qty = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("ship_name")) {
			this.name = value;
		} else if (key.equalsIgnoreCase("random_ship_name")) {
			randomName = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("ship_owner")) {
			owner = value;
		} else if (key.equalsIgnoreCase("free_doors")) {
			this.freeDoors = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("free_med")) {
			this.freeMed = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("free_oxygen")) {
			this.freeOxygen = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("free_sensors")) {
			this.freeSensors = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("safe_zone")) {
			this.safeZone = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("no_sector_events")) {
			this.noSectorEvents = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("hull_hazard_immunity")) {
			this.hullHazardImmunity = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("emp_hazard_immunity")) {
			this.empImmunity = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("storm_hazard_immunity")) {
			this.stormImmunity = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("fire_hazard_immunity")) {
			this.fireImmunity = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("transparent_cells")) {
			this.transparentCells = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("ship_crew")) {
			crew.add(value);
		} else if (key.equalsIgnoreCase("random_pos")) {
			randomPos = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("pos")) {
			pos = value;
		} else if (key.equalsIgnoreCase("min_missile_ammo")) {
			minMissileAmmo = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("max_missile_ammo")) {
			maxMissileAmmo = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("min_drone_ammo")) {
			minDroneAmmo = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("max_drone_ammo")) {
			maxDroneAmmo = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("min_scrap")) {
			minScrap = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("max_scrap")) {
			maxScrap = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("distress")) {
			distress = value;
		} else if (key.equalsIgnoreCase("min_health")) {
			minHealth = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("max_health")) {
			maxHealth = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("random_npc_on_ship")) {
			this.randomNpcOnShip = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("death_event")) {
			this.deathEvents.add(value);
		} else if (key.equalsIgnoreCase("damage_event")) {
			this.damageEvents.add(value);
		} else if (key.equalsIgnoreCase("jump_event")) {
			this.jumpEvents.add(value);
		} else if (key.equalsIgnoreCase("random_death_event")) {
			randomDeathEvent = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("random_damage_event")) {
			randomDamageEvent = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("random_jump_event")) {
			randomJumpEvent = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("tractor_beam_range")) {
			tractorBeamRange = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("adv_tractor_beam")) {
			advTractorBeam = Integer.parseInt(value);
		} else if (!key.equalsIgnoreCase("TYPE")) {
			Logger.getGlobal().info("Unknown ship parameter " + key + " in ship with name [" + this.name + "]");
		}
	}
}
