/*
 * Runs three tests in a fixed order against one server started once, and the later tests build on
 * the earlier ones. The first test changes a home ship's state and waits for the game loop to
 * change it. It also leaves the medbay at full hp and the Quartermaster idle for the next test's
 * comparison. The second test snapshots two sectors as text, lets them be saved and unloaded, logs
 * in again and compares the reloaded sectors line by line. The third test stops the server and
 * starts Main in a second JVM to check that Ada's account, a ban and the start locations survive
 * the restart.
 */
package ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

/** The game loop ticks the loaded sectors; the world is saved and comes back on the next start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldTest
{
	/**
	 * Replaced in the second test after the first connection is closed; the third test opens its
	 * own clients.
	 */
	static TestServer.TestClient client;

	@BeforeAll
	static void start() throws Exception
	{
		TestServer.start();
		client = new TestServer.TestClient();
		assertTrue(client.join("Ada").success);
	}

	/** sector x:0, by world generation: 0:0 with the home ship and the Quartermaster (and Ada), 1:0 with the raider */
	static Sector3 sector(int x, boolean onlyLoaded)
	{
		// The tests take null with onlyLoaded true to mean the sector is not in memory. With
		// false, sector 1:0 is fetched even though only the home sector comes back with Ada's
		// login.
		return GameConfig.getSectorAt(new Point(x, 0), null, onlyLoaded, null);
	}

	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException
	{
		// Fails with the given message once 15 seconds pass without the condition holding; it is
		// checked every 50 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError(what);
			Thread.sleep(50);
		}
	}

	@Test
	@Order(1)
	void theLoopTicksALoadedSectorAsItsSystemsSay() throws Exception
	{
		Sector3 home = sector(0, true);
		Ship2 ship = home.ships.get(0);
		ShipSystem2 laser = ship.findSystemByName("Laser");
		ShipSystem2 medbay = ship.findSystemByName("Medbay");
		// Every write to the world in this class, and every read used for a comparison, happens
		// inside a block synchronized on GameConfig.tickLock.
		synchronized (GameConfig.tickLock)
		{
			ship.oxygen = 50;
			laser.energy = 0;
			ship.addPowerToSystem("Laser", 1);
			medbay.hp = 50;
			// The first entry of meteors is taken as the Quartermaster; standing at the medbay's
			// center while REPAIRING, he should raise its hp.
			Npc quartermaster = home.entities.meteors.get(0);
			quartermaster.position = ship.getSystemCenter(medbay);
			quartermaster.state = MobState.REPAIRING;
		}
		// Each wait only needs the value to rise above what was set, so any amount per tick
		// passes.
		waitFor(() -> ship.oxygen > 50, "the oxygen system filled no oxygen");
		waitFor(() -> laser.energy > 0, "the powered laser did not charge");
		waitFor(() -> medbay.hp > 50, "the repairing crewman did not repair the system he stands in");
		synchronized (GameConfig.tickLock)
		{
			home.entities.meteors.get(0).state = MobState.IDDLE;
			medbay.hp = medbay.maxHp; // nothing left to repair while the next test compares the world
		}
	}

	/** what the world files hold of a sector, in a comparable form */
	static List<String> describe(Sector3 sector)
	{
		// Each entity's fields are written in a fixed order, so two sectors holding the same state
		// give equal lists, and a field lost in saving shows as a differing line.
		List<String> lines = new ArrayList<String>();
		for (Ship2 ship : sector.ships)
		{
			lines.add("ship " + ship.id + " " + ship.shipName + " " + ship.position.x + ":" + ship.position.y + " " + ship.health + " owner " + ship.ownerName + " crew " + ship.crewNames);
			for (ShipSystem2 system : ship.systems)
				lines.add("  system " + system.name + " " + system.key + " " + system.gridX + ":" + system.gridY + " hp " + system.hp);
			String doors = "";
			for (Cell[] row : ship.cells)
				for (Cell cell : row)
					doors += cell.encodeActive();
			// Only the first item slot is recorded, the one the next test fills with a laser.
			lines.add("  doors " + doors + " cargo " + (ship.items[0] == null ? "" : ship.items[0].getTypeKey()));
			for (ConditionalOrder ai : ship.ais)
				lines.add("  ai " + ai.serialize() + ai.serializeConditions());
		}
		for (PlayerShip player : sector.entities.enemies)
			lines.add("player " + player.crewName + " " + player.position.x + ":" + player.position.y + " hp " + player.hitPoints + " " + player.getStats().name + " flags " + player.flags);
		for (Npc npc : sector.entities.meteors)
		{
			lines.add("npc " + npc.id + " " + npc.crewName + " " + npc.position.x + ":" + npc.position.y + " hp " + npc.hitPoints + " " + npc.dialogue.name);
			for (AiRule ai : npc.tasks)
				lines.add("  ai " + ai.serialize() + ai.serializeConditions());
		}
		for (Player2 debris : sector.entities.players)
			lines.add("debris " + debris.serializeFull());
		for (UnitSnapshot trail : sector.trails)
			lines.add("trail " + trail.serializeWithOwner());
		return lines;
	}

	@Test
	@Order(2)
	void anIdleSectorIsSavedAndUnloadedAndComesBackTheSame() throws Exception
	{
		Sector3 home = sector(0, true);
		Sector3 raid = sector(1, true);
		List<String> before;
		synchronized (GameConfig.tickLock)
		{
			// Each kind of saved data gets a value that differs from the fresh world. This
			// includes owner and crew, a damaged raider system, cargo, a toggled door, debris, a
			// jump trail, an npc task and a player flag.
			Ship2 ship = home.ships.get(0);
			ship.ownerName = "Ada";
			ship.crewNames.add("Ada");
			raid.ships.get(0).findSystemByName("Laser").hp = 60; // the raider has no crew to repair it
			ship.items[0] = GameConfig.createSystem("laser");
			ship.doorsAutoClose = false;
			Cell door = null;
			// Takes the first cell with inputRight, scanning row by row; if no cell has it, door
			// stays null and toggleActive throws.
			for (Cell[] row : ship.cells)
				for (Cell cell : row)
					if (cell.inputRight && door == null)
						door = cell;
			door.toggleActive(Direction2.RIGHT);
			Player2 wreck = new Player2("Wreck", 7, 2, 3, 4);
			wreck.setPilot(GameConfig.createSystem("laser"));
			wreck.position = new Vector2(100, 200);
			wreck.stop();
			wreck.spinSpeed = 0;
			home.addDebris(wreck);
			home.recordJump(ship, new Point(1, 0));
			home.entities.meteors.get(0).addTask(GameConfig.createAi(AiType2.NPC_TALKER));
			home.getPlayer("Ada").addFlag("met_quartermaster");
			// Home's lines come first and then the raider's, the same order in which the after
			// list is built.
			before = describe(home);
			before.addAll(describe(raid));
		}
		client.client.close();
		// Ada must be gone from the connected list before the idle limit is lowered.
		waitFor(() -> home.entities.getConnectedEnemies().isEmpty(), "Ada is still connected");

		int idleTicks = GameConfig.getIdleTicks();
		GameConfig.settings.put("SECTOR_IDLE_TICKS", 5);
		// The limit of 5 ticks applies only during the wait; finally restores it even if the wait
		// fails.
		try
		{
			waitFor(() -> sector(0, true) == null && sector(1, true) == null, "the idle sectors were not unloaded");
		}
		finally
		{
			GameConfig.settings.put("SECTOR_IDLE_TICKS", idleTicks);
		}

		// a saved system whose model is gone is skipped; the ship's other systems still load
		try (Stream<Path> files = Files.walk(Path.of("DataBase", "Ships")))
		{
			// The line is put before every systems.dat under DataBase/Ships, so each saved ship
			// carries one system that must be dropped for the comparison to pass.
			for (Path file : files.filter(f -> f.endsWith("systems.dat")).toList())
				Files.writeString(file, "Ghost;no_such_model;0;0;1;1;0;1;0;0;0;0;\n" + Files.readString(file));
		}

		client = new TestServer.TestClient();
		LoginResponse login = client.join("Ada");
		assertTrue(login.success, login.message);
		Sector3 again = sector(0, true);
		// A different Sector3 object shows the home sector was rebuilt from the saved files rather
		// than kept in memory.
		assertNotSame(home, again);
		synchronized (GameConfig.tickLock)
		{
			List<String> after = describe(again);
			after.addAll(describe(sector(1, false)));
			// Joining with newlines makes a failure show both snapshots as text.
			assertEquals(String.join("\n", before), String.join("\n", after));
		}
	}

	@Test
	@Order(3)
	void accountsBansAndServerVariablesComeBackOnTheNextStart() throws Exception
	{
		GameConfig.banPlayer("Mallory");
		GameConfig.shutdown();
		waitFor(() -> !GameConfig.isGameRunning(), "the server did not stop");
		// The file is read after shutdown so it holds this run's start locations.
		String startLocations = Files.readString(Path.of(GameConfig.UNIVERSE_DIR, "start_locations.dat"));

		// the next start: a second JVM runs Main in the same folder, on the same port
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// Runs with this test's own java and classpath, and writes its output to next-start.log.
		Process next = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "tk.renvivex.spaceteamserver.Main")
				.redirectErrorStream(true).redirectOutput(new File("next-start.log")).start();
		try
		{
			TestServer.TestClient ada = null;
			// Retries every 200 ms; a failed connect is tolerated only while the process is alive
			// and within 30 seconds.
			for (long end = System.currentTimeMillis() + 30000; ada == null; Thread.sleep(200))
			{
				try
				{
					ada = new TestServer.TestClient();
				}
				catch (IOException e)
				{
					assertTrue(next.isAlive() && System.currentTimeMillis() < end, "the next start did not open its port");
				}
			}
			// Ada only logs in, without registering, so success needs her account from the saved
			// files.
			LoginRequest login = new LoginRequest();
			login.login = "Ada";
			login.password = "secret";
			login.clientVersion = GameConfig.getServerVersion();
			ada.send(login);
			LoginResponse response = ada.await(LoginResponse.class);
			assertTrue(response.success, response.message);
			// The same request is reused with only the name changed.
			login.login = "Mallory";
			TestServer.TestClient mallory = new TestServer.TestClient();
			mallory.send(login);
			assertEquals("You are banned.", mallory.await(LoginResponse.class).message);
			// world_ready came back: world generation did not run again (it would add its start location again)
			assertEquals(startLocations, Files.readString(Path.of(GameConfig.UNIVERSE_DIR, "start_locations.dat")));
		}
		finally
		{
			// Stopping and waiting for the second JVM frees the port and the folder.
			next.destroy();
			next.waitFor();
		}
	}
}
