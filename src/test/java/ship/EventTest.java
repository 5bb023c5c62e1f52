/*
 * Runs the shipped scenario's events and extra events parsed from inline XML, then checks the
 * ships, NPCs, debris, server variables and map they change. Events are started through the
 * console, chains, GROUP children, ship and NPC timers, jumps into sectors and direct applyEvent
 * calls, and the tests check each condition type against a ship, crewman or sector. All tests
 * share one static world, so ships, variables and the map carry over between them. Ship and NPC
 * names such as Home, Raider and Quartermaster come from the scenario. Steps that read state
 * mid-way hold GameConfig.tickLock so the game loop cannot change it between the call and the
 * checks.
 */
package ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import tk.renvivex.spaceteamserver.GameConfig;

/** The shipped scenario's events, run by the console, chains, timers and ships entering sectors; the conditions. */
class EventTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestServer.start();
	}

	static Sector3 sector(int x, int y)
	{
		// Used only for coordinates the test expects to be loaded already.
		return GameConfig.getSectorAt(new Point(x, y), null, false, null);
	}

	static Ship2 ship(Sector3 sector, String name)
	{
		// Returns the first ship with that exact name, or null when the sector has none.
		for (Ship2 ship : sector.ships)
			if (ship.shipName.equals(name))
				return ship;
		return null;
	}

	/** a ship of that name in a loaded sector (tests may move the raider) */
	static Ship2 find(String name)
	{
		// Searches every loaded sector, since earlier tests may have moved a ship anywhere.
		for (Sector3 sector : GameConfig.sectors)
			if (ship(sector, name) != null)
				return ship(sector, name);
		return null;
	}

	static void waitFor(BooleanSupplier done, String what) throws InterruptedException
	{
		// The deadline is 8 seconds, and the assertion sits inside the loop so a timeout fails
		// with the message that names what was awaited.
		long end = System.currentTimeMillis() + 8000;
		while (!done.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, what);
			Thread.sleep(50);
		}
	}

	/** parses scenario XML with the real parser, as the server reads its scenario files */
	static void parse(String events) throws Exception
	{
		File file = Files.createTempFile("events", ".xml").toFile();
		// Single quotes become double quotes so the XML can be written inside Java strings; a
		// value can therefore not contain an apostrophe.
		Files.writeString(file.toPath(), "<scenario>" + events.replace('\'', '"') + "</scenario>");
		// Loading registers the events under their names in GameConfig.events, where the tests
		// then look them up or run them by name.
		new ScenarioParser().load(file);
		file.delete();
	}

	@Test
	void worldGenerationAndTheSpawnKinds() throws Exception
	{
		// the fresh world: start location, the home ship with its Quartermaster, the raider; once only
		Ship2 homeShip = find("Home");
		assertEquals(1, homeShip.sector.getMobsByName("Quartermaster").size());
		assertNotNull(find("Raider"));
		assertEquals("1", GameConfig.getVariable("world_ready"));
		GameConfig.StartLocation start = GameConfig.startLocations.get(0);
		assertEquals(new Point(0, 0), start.sector);
		GameConfig.executeCommand("world_gen");
		// Running world_gen again must not add a second home ship: exactly one loaded sector holds
		// one.
		assertEquals(1, GameConfig.sectors.stream().filter(s -> ship(s, "Home") != null).count());

		// GROUP -> SPAWN_SHIP (ship, NPC aboard, ship AI) -> SPAWN_DEBRIS on the new ship, SPAWN_NPC, SERVER_VARIABLE; MODIFY_SECTOR
		// under the lock: the loop would let the derelict pick up the debris on it
		Sector3 site;
		Ship2 derelict;
		synchronized (GameConfig.tickLock)
		{
			GameConfig.executeCommand("incident");
			// The incident builds its scene in sector 2:0 and changes neighbouring sector 3:0 to
			// type 2.
			site = sector(2, 0);
			derelict = ship(site, "Derelict");
			assertNotNull(derelict);
			assertEquals(5, derelict.scrap);
			Npc trader = site.getMobsByName("Trader").get(0);
			assertTrue(derelict.hasCrewMember(trader.crewName));
			assertEquals(2, site.getDebrisCount());
			// The debris pieces are held in the sector's player list, each with health 3, a pilot
			// and the derelict's x position.
			for (Player2 debris : site.entities.players)
			{
				assertEquals(3, debris.health);
				assertEquals(derelict.position.x, debris.position.x);
				assertNotNull(debris.pilot);
			}
			Npc drifter = site.getMobsByName("Drifter").get(0);
			assertEquals(7, drifter.money);
			// The variable name carries the sector's coordinates, so 2:0 gives derelict_2:0.
			assertEquals("Derelict", GameConfig.getVariable("derelict_2:0"));
			assertEquals(2, GameConfig.getSectorType(3, 0));
			assertTrue(GameConfig.points.contains(new Point(3, 0)));
		}

		// timers: the derelict's ship AI runs MODIFY_SHIP (hull 30 -> down to 9), the drifter's NPC AI a SERVER_VARIABLE
		waitFor(() -> derelict.health < 30, "the ship timer ran no event");
		waitFor(() -> "Drifter in 2:0".equals(GameConfig.getVariable("distress")), "the NPC timer ran no event");

		// REMOVE_SHIP, chained from a MODIFY_SECTOR that names the sector; not where the area excludes the ship
		parse("<event type='MODIFY_SECTOR' name='clear_corner' sector='2:0' chain_event='remove_in_corner'/>"
				+ "<event type='REMOVE_SHIP' name='remove_in_corner' for_ship_name='Derelict' for_pos_area_start='0:0' for_pos_area_end='9:9'/>");
		// Runs the chained REMOVE_SHIP with its position area, and the assertion after it shows
		// that the area keeps the derelict from being removed.
		GameConfig.executeCommand("clear_corner");
		assertNotNull(ship(site, "Derelict"));
		// The shipped clear_derelict event removes the ship and records its id in removedShipIds.
		GameConfig.executeCommand("clear_derelict");
		assertNull(ship(site, "Derelict"));
		assertTrue(GameConfig.removedShipIds.contains(derelict.id));
		// REMOVE_SHIP chained, with no sector, to the ships that a GROUP's children created
		parse("<event type='GROUP' name='probe' chain_events_to_created_by_children='1'><event_param chain_event='make_probe'/>"
				+ "<event_param chain_event='scrap_probe'/></event><event type='SPAWN_SHIP' name='make_probe' sector='5:0'>"
				+ "<add_ship ship_model='scout' ship_name='Probe' pos='20:20'/></event><event type='REMOVE_SHIP' name='scrap_probe'/>");
		// The GROUP's first child spawns the probe at 5:0 and the second, chained to what the
		// children created, removes it again, so no Probe is left.
		GameConfig.executeCommand("probe");
		assertNull(ship(sector(5, 0), "Probe"));

		// THREAT_SPIKE paints the map around 15:2, also on a map lower than wide
		int[][] map = GameConfig.grid;
		// A 5 by 20 grid puts the spike's centre on a map lower than it is wide; the real grid is
		// restored afterwards for the other tests.
		GameConfig.grid = new int[5][20];
		GameConfig.executeCommand("threat_spike");
		// The centre takes type 4 and its neighbours in either direction take type 2.
		assertEquals(4, GameConfig.getSectorType(15, 2));
		assertEquals(2, GameConfig.getSectorType(16, 2));
		assertEquals(2, GameConfig.getSectorType(15, 3));
		GameConfig.grid = map;
	}

	@Test
	void modifyShipChargesAndDrainsThePercentagesItNames() throws Exception
	{
		parse("<event type='MODIFY_SHIP' name='charge_hd' charge_hd='25'/><event type='MODIFY_SHIP' name='drain_all' decharge_hd='10'"
				+ " decharge_cloak='50' decharge_capacitor='50' decharge_system_model='shields:50'/>");
		synchronized (GameConfig.tickLock)
		{
			Ship2 home = find("Home");
			ShipSystem2 shields = home.findSystemByName("Shields");
			// Starting from 0, two charges of 25 percent give maxHdEnergy / 4 * 2, for example 250
			// then 500 when the maximum is 1000.
			home.hdEnergy = 0;
			GameConfig.applyEvent(GameConfig.events.get("charge_hd"), home.sector, home, null, null);
			GameConfig.applyEvent(GameConfig.events.get("charge_hd"), home.sector, home, null, null);
			assertEquals(home.maxHdEnergy / 4 * 2, home.hdEnergy);
			// A drain of 50 percent of the 100 maximum takes the cloak from 80 to 30.
			home.maxCloakEnergy = 100;
			home.cloakEnergy = 80;
			// Halving a full store leaves max minus max / 2, so a maximum of 101 leaves 51.
			home.storedEnergy = home.maxStoredEnergy;
			shields.energy = 10;
			int hd = home.hdEnergy;
			GameConfig.applyEvent(GameConfig.events.get("drain_all"), home.sector, home, null, null);
			// decharge_hd='10' takes a tenth of the maximum from the current charge.
			assertEquals(hd - home.maxHdEnergy / 10, home.hdEnergy);
			assertEquals(30, home.cloakEnergy);
			assertEquals(home.maxStoredEnergy - home.maxStoredEnergy / 2, home.storedEnergy);
			assertEquals(5, shields.energy);
		}
	}

	@Test
	void hazardsOfASectorTypeStrikeTheShipsThere() throws Exception
	{
		// Gives sector type 2 all four hazard kinds, so storm_front leaves one timed module per
		// kind at 3:0.
		GameConfig.sectorHazards.put(2, List.of(HazardType2.FIRE, HazardType2.EMP, HazardType2.STORM, HazardType2.HULL_DAMAGE));
		GameConfig.executeCommand("storm_front");
		Sector3 storm = sector(3, 0);
		assertEquals(4, storm.modules.size());
		Ship2 raider = find("Raider");
		synchronized (GameConfig.tickLock)
		{
			// Moves the raider into the storm sector at 400:400 so the hazards strike it.
			GameConfig.moveShip(raider, raider.sector, 3, 0, 400, 400);
			int hull = raider.health, debris = storm.getDebrisCount();
			// the EMP charges 0 or more whole systems a strike, so it strikes 20 times before the storm damages systems
			// (20 times, until none is left whole); the fire and the hull damage strike once
			for (HazardType2 type : List.of(HazardType2.EMP, HazardType2.FIRE, HazardType2.STORM, HazardType2.HULL_DAMAGE))
			{
				int strikes = type == HazardType2.EMP || type == HazardType2.STORM ? 20 : 1;
				for (TimedEvent hazard : storm.modules)
					for (int i = 0; hazard.type == type && i < strikes; i++)
					{
						// Setting the countdown to 0 makes the next tick strike at once.
						hazard.countdown = 0;
						hazard.tick();
					}
			}
			int fires = 0, charged = 0, damaged = 0;
			// A burning cell is counted as an offline cell.
			for (Cell[] row : raider.cells)
				for (Cell cell : row)
					fires += cell.isOffline() ? 1 : 0;
			for (ShipSystem2 system : raider.systems)
			{
				charged += system.pendingCharge > 0 ? 1 : 0;
				damaged += system.isDamaged() ? 1 : 0;
			}
			assertTrue(fires > 0, "FIRE");
			assertTrue(charged > 0, "EMP");
			assertEquals(raider.systems.size(), damaged, "STORM");
			assertTrue(raider.health < hull, "HULL_DAMAGE");
			// Each point of hull lost adds one debris piece, so a hull drop from 100 to 97 means
			// three new pieces.
			assertEquals(hull - raider.health, storm.getDebrisCount() - debris);
		}
	}

	@Test
	void conditionsGateEventsOnTheValuesTheyRead() throws Exception
	{
		Ship2 ship = find("Home");
		Sector3 home = ship.sector;
		Npc crew = home.getMobsByName("Quartermaster").get(0);
		// type, attributes (|: those of a condition_param), context (S = ship, C = crewman, X = sector, V = none), expected
		Object[][] rows = {
				{ "SHIP_HULL_PRESENT", "qty='1'", 'S', true }, { "SHIP_HULL_ABSENT", "qty='1'", 'S', false },
				{ "SHIP_LEVEL_ABSENT", "ship_level='1000'", 'S', true },
				{ "SHIP_SYSTEM_ABSENT", "system_type='SENSORS' qty='1'", 'S', false },
				{ "SHIP_SYSTEM_ABSENT", "system_model='cloak' qty='1'", 'S', true },
				{ "SHIP_SCRAP_PRESENT", "qty='100000'", 'S', false }, { "SHIP_SCRAP_ABSENT", "qty='100000'", 'S', true },
				{ "SHIP_MISSILES_PRESENT", "qty='1000'", 'S', false },
				{ "SHIP_PASSENGER_PRESENT", "name='Quartermaster' is_crew='0'", 'S', true },
				{ "SHIP_PASSENGER_ABSENT", "name='Quartermaster'", 'S', false },
				{ "SHIP_POSITION_ABSENT", "area_start='0:0' area_end='1:1'", 'S', true },
				{ "SHIP_SHIELDS_PRESENT", "qty='1000'", 'S', false }, { "SHIP_SHIELDS_ABSENT", "qty='1000'", 'S', true },
				{ "SHIP_NAME_PRESENT", "ship_name='Home'", 'S', true }, { "SHIP_NAME_ABSENT", "ship_name='Home'", 'S', false },
				{ "SHIP_RACE_PRESENT", "race='Human'", 'S', true }, { "SHIP_RACE_ABSENT", "race='Human'", 'S', false },
				{ "SHIP_AI_PRESENT", "ai_type='ENEMY_SHOOTER'", 'S', false }, { "SHIP_AI_ABSENT", "ai_type='ENEMY_SHOOTER'", 'S', true },
				{ "MOB_HEALTH_PRESENT", "qty='50' percent='1'", 'C', true }, { "MOB_HEALTH_ABSENT", "qty='50'", 'C', false },
				{ "MOB_NAME_PRESENT", "mob_name='Quartermaster'", 'C', true }, { "MOB_NAME_ABSENT", "mob_name='Quartermaster'", 'C', false },
				{ "MOB_SCRAP_PRESENT", "qty='100000'", 'C', false }, { "MOB_SCRAP_ABSENT", "qty='100000'", 'C', true },
				{ "MOB_OXYGEN_ABSENT", "qty='1000'", 'C', true }, { "MOB_RACE_PRESENT", "race='Human'", 'C', true },
				{ "MOB_AI_ABSENT", "ai_type='NPC_EVENT_TRIGGER'", 'C', true },
				{ "SECTOR_TYPE_PRESENT", "sector_type='0'", 'X', true }, { "SECTOR_TYPE_ABSENT", "sector_type='0'", 'X', false },
				{ "SECTOR_SHIPS_PRESENT", "qty='1'", 'X', true }, { "SECTOR_SHIPS_ABSENT", "qty='1'", 'X', false },
				{ "SECTOR_NPCS_PRESENT", "qty='1' name='Quartermaster'", 'X', true }, { "SECTOR_NPCS_ABSENT", "qty='1'", 'X', false },
				{ "SECTOR_PLAYERS_PRESENT", "qty='1000'", 'X', false }, { "SECTOR_PLAYERS_ABSENT", "qty='1000'", 'X', true },
				{ "SECTOR_COORDS_PRESENT", "coords='9:9'|coords='[SECTOR]'", 'X', true },
				{ "SECTOR_COORDS_ABSENT", "coords='[SECTOR]'", 'X', false },
				{ "SECTOR_DEBRIS_PRESENT", "qty='1000'", 'X', false }, { "SECTOR_DEBRIS_ABSENT", "qty='1000'", 'X', true },
				{ "SECTOR_THREAT_PRESENT", "qty='1'", 'X', false }, { "SECTOR_THREAT_ABSENT", "qty='1'", 'X', true },
				{ "SECTOR_HAZARD_PRESENT", "hazard='FIRE'", 'X', false }, { "SECTOR_HAZARD_ABSENT", "hazard='FIRE'", 'X', true },
				{ "SERVER_VARIABLE_PRESENT", "var_name='world_ready' var_value='1'", 'V', true },
				{ "SERVER_VARIABLE_ABSENT", "var_name='world_ready' any_value='1'", 'V', false },
				{ "SERVER_VARIABLE_SMALLER", "var_name='world_ready' var_value='2'", 'V', true },
				{ "SERVER_VARIABLE_BIGGER", "var_name='world_ready' var_value='5'", 'V', false },
				{ "SERVER_VARIABLE_BIGGER", "var_name='world_ready' var_value='0'", 'V', true } };
		// Builds one GROUP per row named check plus its index, for example <event type='GROUP'
		// name='check0'><condition type='SHIP_HULL_PRESENT' qty='1'></condition></event>; text
		// after "|" becomes a condition_param inside the condition.
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < rows.length; i++)
		{
			String[] attributes = ((String) rows[i][1]).split("\\|");
			xml.append("<event type='GROUP' name='check").append(i).append("'><condition type='").append(rows[i][0]).append("' ")
					.append(attributes[0]).append(">").append(attributes.length > 1 ? "<condition_param " + attributes[1] + "/>" : "")
					.append("</condition></event>");
		}
		parse(xml.toString());
		for (int i = 0; i < rows.length; i++)
		{
			BaseEvent event = GameConfig.events.get("check" + i);
			assertEquals(1, event.conditions.size(), rows[i][0] + " was dropped");
			char context = (Character) rows[i][2];
			// The context letter chooses which of sector, ship and crewman is passed and leaves
			// the others null; V passes all three as null.
			boolean matches = event.matches(context == 'X' ? home : null, context == 'S' ? ship : null, context == 'C' ? crew : null);
			assertEquals(rows[i][3], matches, rows[i][0] + " " + rows[i][1]);
			// saved with an AI and loaded back, as Ship2.loadSystemWithConditions does, it reads the same
			String[] saved = event.conditions.iterator().next().serialize().split(";");
			Check loaded = GameConfig.createCheck(GameConfig.parseConditionType(saved[0]));
			loaded.setProperties(saved);
			matches = loaded.test(context == 'X' ? home : null, context == 'S' ? ship : null, context == 'C' ? crew : null);
			assertEquals(rows[i][3], matches, "loaded " + String.join(";", saved));
		}

		// SERVER_VARIABLE with placeholders and an expression, gated by a ship condition, run on a ship (runEvents)
		parse("<event type='SERVER_VARIABLE' name='score' var_name='score_[SHIP_NAME]' var_value='6*7' value_expr='1'>"
				+ "<condition type='SHIP_NAME_PRESENT' ship_name='Home'/></event>");
		// [SHIP_NAME] is replaced by the running ship's name, and value_expr makes 6*7 evaluate to
		// 42; the raider fails the name condition, so score_Raider is never set.
		GameConfig.runEvents(find("Raider"), List.of("score"), false);
		GameConfig.runEvents(ship, List.of("score"), false);
		assertEquals("42", GameConfig.getVariable("score_Home"));
		assertNull(GameConfig.getVariable("score_Raider"));
	}

	@Test
	void shipsEnteringOrScanningASectorAndTheConsoleTriggerEvents() throws Exception
	{
		TestServer.TestClient client = new TestServer.TestClient();
		assertTrue(client.join("Mira").success);
		Sector3 home = sector(0, 0);
		Ship2 ship = ship(home, "Home");
		// The player appears in 0:0 only after login completes, so it is polled for.
		waitFor(() -> home.getPlayer("Mira") != null, "the player is not in 0:0");
		PlayerShip player = home.getPlayer("Mira");

		// /execute: PLAY_AUDIO reaches the players of the sector
		GameConfig.executeCommand("alarm");
		// PLAY_AUDIO reaches the player as a StringFlag carrying the audio name.
		assertEquals("alarm", client.await(StringFlag.class).text);

		// SECTOR_ENTER at 4:0: MODIFY_MOB on the crew aboard, the trigger message to the players aboard; chance 0 never fires
		parse("<event type='SECTOR_ENTER' name='never' chance='0' chain_event='mark'/>"
				+ "<event type='SERVER_VARIABLE' name='mark' var_name='never' var_value='1'/>");
		Npc crew = home.getMobsByName("Quartermaster").get(0);
		int money = crew.money, playerMoney = player.money;
		synchronized (GameConfig.tickLock)
		{
			// The jump to 4:0 fires the SECTOR_ENTER events there; the one with chance 0 would
			// chain to mark and set the variable never.
			GameConfig.performJump(ship, 4, 0, 400, 400);
		}
		assertEquals(sector(4, 0), ship.sector);
		// The crewman aboard and the player aboard each gain 5 money, and the trigger message
		// arrives like chat with its text in newName.
		assertEquals(money + 5, crew.money);
		assertEquals(playerMoney + 5, player.money);
		assertEquals("A medic comes aboard", client.await(RenameRequest.class).newName);
		assertNull(GameConfig.getVariable("never"));

		// SECTOR_SCAN at 2:0 needs sensors of level 1: the home ship has them, the raider none
		GameConfig.setVariable("derelict_2:0", "");
		Ship2 raider = find("Raider");
		synchronized (GameConfig.tickLock)
		{
			// The raider has no sensors, so the scan at 2:0 leaves the variable empty; the home
			// ship then sets it to its own name.
			GameConfig.performJump(raider, 2, 0, 900, 900);
			assertEquals("", GameConfig.getVariable("derelict_2:0"));
			GameConfig.performJump(ship, 2, 0, 400, 400);
		}
		assertEquals("Home", GameConfig.getVariable("derelict_2:0"));
	}
}
