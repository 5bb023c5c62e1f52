/*
 * Holds NPC spawn settings and builds Npc objects from them. setAttribute fills the settings from
 * string key/value pairs, which ScenarioParser reads from spawn_npc, spawn_npc_on_ship and
 * npc_param elements. create then turns the current settings into a new Npc placed in a sector.
 * Each call builds a fresh Npc and rolls the random name, race, position and scrap again. The same
 * ais list is passed to every Npc it builds.
 */
package ship;

import java.util.ArrayList;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;

public class NpcTemplate {

	public boolean crew;
	public boolean captain;
	public int qty = 1;
	public boolean randomName;
	public String name = "";
	public boolean randomRace;
	public Race race;
	public boolean randomPos;
	public String pos;
	public boolean spawnAtHome;
	public SystemType homeSystem;
	public int minScrap;
	public int maxScrap;
	public int health;
	public ArrayList<AiRule> ais = new ArrayList<AiRule>();
	public String dialogue;
	public String remoteDialogue;

	public NpcTemplate() {

	}

	/**
	 * Every random choice is made anew on each call, so two calls on one template can produce NPCs
	 * with different names, races, positions and scrap.
	 */
	public Npc create(Sector3 sector) {
		String n = name;
		// A generated name is appended to the fixed name rather than replacing it, so name "Guard
		// " with randomName gives "Guard " followed by a generated name; an empty name always gets
		// one.
		if (randomName || n.isEmpty()) {
			n += GameConfig.randomNpcName();
		}

		Race race_ = race;
		if (randomRace) {
			race_ = GameConfig.randomRace();
		}

		Npc r = new Npc(GameConfig.world, null, null, n);
		r.setStats(race_);
		r.setMap(sector);
		r.addTasks(ais);
		// randomPos takes priority over pos; with neither set, the Npc keeps the position it
		// already has.
		if (randomPos) {
			r.position = GameConfig.randomPosition();
		} else if (pos != null && !pos.isEmpty()) {
			// The new Npc is passed to parsePoint as context, together with the sector.
			r.position = GameConfig.positionOf(GameConfig.parsePoint(pos, r, null, null, sector));
		}
		// Scrap is rolled on every call; both bounds default to 0 when their keys are absent.
		r.money = GameConfig.randomInt(minScrap, maxScrap);
		// A health of 0 or below keeps the race default; a positive value is capped at the stats'
		// health, so 150 against a stat of 100 gives 100.
		if (health > 0) {
			r.hitPoints = Math.min(health, r.getStats().health);
		}

		// A dialogue name that is missing from GameConfig.dialogues is ignored, and the Npc keeps
		// its own dialogue.
		if (dialogue != null && !dialogue.isEmpty()) {
			Dialogue d = GameConfig.dialogues.get(dialogue);
			if (d != null)
				r.dialogue = d;
		}

		if (remoteDialogue != null && !remoteDialogue.isEmpty()) {
			Dialogue d = GameConfig.dialogues.get(remoteDialogue);
			if (d != null)
				r.remoteDialogue = d;
		}

		return r;
	}

	/**
	 * Keys match regardless of case. Numeric keys go through Integer.parseInt, which throws
	 * NumberFormatException on non-numeric text. Flags are true only for "1" or "true" in any
	 * case, so "yes" sets them to false.
	 */
	public void setAttribute(String key, String value) {
		if (key.equalsIgnoreCase("npc_qty")) {
			qty = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("npc_random_name")) {
			randomName = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("npc_name")) {
			this.name = value;
		} else if (key.equalsIgnoreCase("npc_random_race")) {
			randomRace = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("npc_race")) {
			race = GameConfig.parseRace(value);
		} else if (key.equalsIgnoreCase("npc_random_pos")) {
			randomPos = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("npc_pos")) {
			pos = value;
		} else if (key.equalsIgnoreCase("npc_min_scrap")) {
			minScrap = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("npc_max_scrap")) {
			maxScrap = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("npc_spawn_at_home")) {
			spawnAtHome = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("npc_home_system")) {
			homeSystem = GameConfig.parseSystemType(value);
		} else if (key.equalsIgnoreCase("npc_health")) {
			health = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("npc_dialogue")) {
			dialogue = value;
		} else if (key.equalsIgnoreCase("npc_remote_dialogue")) {
			remoteDialogue = value;
		} else if (key.equalsIgnoreCase("npc_is_crew")) {
			crew = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (key.equalsIgnoreCase("npc_is_captain")) {
			captain = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		} else if (!key.equalsIgnoreCase("TYPE")) {
			Logger.getGlobal().info("Unknown mob parameter " + key + " in mob with name [" + this.name + "]");
		}
	}
}
