/*
 * Checks three server behaviours: how NPC entries in a sector's npcs.dat are loaded from their
 * data folders, how an NPC with the claimer AI takes over a ship, and how long a ship's projectile
 * keeps moving. The first two change world state under GameConfig.tickLock and then poll for the
 * result of later ticks; the third steps a projectile model by hand. Files the first test writes
 * under DataBase stay on disk afterwards.
 */
package ship;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

/** The jobs that the other version's copies did and the built classes took over */
class PortTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestServer.start();
	}

	/** DataLoader2 reads an NPC's data only from inside DataBase/NPCs */
	@Test
	void npcDataStaysInItsFolder() throws Exception
	{
		// Sector 0:1's npcs.dat lists two NPCs by position and folder name, the second a relative
		// path out of the NPC folder into the players' data.
		write("DataBase/NPCs/guard/data.dat", "NAME=Guard\nRACE=Human\nMONEY=5");
		write("DataBase/Players/intruder/data.dat", "NAME=Intruder\nRACE=Human\nMONEY=999");
		write("DataBase/Universe/X0Y1/npcs.dat", "100;100;guard\n100;100;../Players/intruder");
		synchronized (GameConfig.tickLock)
		{
			// Loading the sector reads its npcs.dat; the NPCs land in entities.meteors, keyed here
			// by the folder name they get as id.
			Sector3 sector = GameConfig.getSectorAt(new Point(0, 1), null, false, new HashMap<String, Object>());
			HashMap<String, Npc> byId = new HashMap<String, Npc>();
			for (Npc npc : sector.entities.meteors)
				byId.put(npc.id, npc);
			assertEquals("Guard", byId.get("guard").crewName);
			assertEquals(5, byId.get("guard").money);
			Npc intruder = byId.get("../Players/intruder");
			// The NPC named by the path out of the folder is still created, but none of the
			// player's data reaches it: no name, zero money.
			assertNull(intruder.crewName);
			assertEquals(0, intruder.money);
			// Removed so the stray NPC stays out of the sector for later tests.
			sector.removeMob(intruder);
		}
	}

	/** ClaimNpc hands the claimed ship to the pirate owner, with the default ship AIs */
	@Test
	void claimedShipGoesToThePirates() throws Exception
	{
		Ship2 raider = null;
		synchronized (GameConfig.tickLock)
		{
			Sector3 sector = GameConfig.getSectorAt(new Point(1, 0), null, false, new HashMap<String, Object>());
			for (Ship2 ship : sector.ships)
				if ("Raider".equals(ship.shipName))
					raider = ship;
			ShipSystem2 pilot = raider.findSystemOfType(SystemType.PILOTING);
			pilot.hackWalls = 0;
			Npc claimer = new Npc(GameConfig.world, sector, "claimer", "Claimer");
			claimer.setStats(GameConfig.parseRace("Human"));
			// The claimer starts at the center of the tile under the raider's piloting system.
			claimer.position = sector.getTileAt(raider.getSystemWorldPosition(pilot, true)).getCenter();
			claimer.addTask(GameConfig.createAi(AiType2.NPC_CLAIMER));
			sector.addMob(claimer);
		}
		long end = System.currentTimeMillis() + 10000;
		// Polls without the lock for up to 10 s; a timeout shows up as a failure of the asserts
		// below.
		while (!raider.isOwner("PIR@TE_#WNER&%") && System.currentTimeMillis() < end)
			Thread.sleep(50);
		synchronized (GameConfig.tickLock)
		{
			assertTrue(raider.isOwner("PIR@TE_#WNER&%"));
			assertTrue(raider.hasCrewMember("Claimer"));
			// The set of unfinished AI types must equal these five exactly, so a missing or extra
			// running AI fails.
			Set<AiType2> running = new HashSet<AiType2>();
			for (ConditionalOrder ai : raider.ais)
				if (!ai.finished)
					running.add(ai.aiType);
			assertEquals(Set.of(AiType2.ENEMY_SHOOTER, AiType2.LIFE_SUPPORT, AiType2.EXPLORER, AiType2.SENTRY, AiType2.EVADER), running);
		}
	}

	/** A ship's shot that can act flies on ten ticks past its target before it ends; one that cannot ends there */
	@Test
	void shotLingersPastItsPath()
	{
		for (boolean canAct : new boolean[] { true, false })
		{
			ItemDefinition shot = GameConfig.world.getShipProjectileModel("laser_shot");
			shot.position = new Vector2(0, 0);
			shot.setDestination(new Vector2(160, 0));
			shot.reset();
			shot.canActNow = canAct;
			// update calls are counted until the shot finishes, capped at 100 so a shot that never
			// finishes fails the assert instead of hanging.
			int steps = shot.waypoints.size(), ticks = 0;
			while (!shot.finished && ticks < 100)
			{
				shot.update();
				ticks++;
			}
			// With canActNow the shot runs ten ticks beyond its waypoint count, moving dx each
			// tick past x = 160: if dx were 8 it would end at 240.
			assertEquals(canAct ? steps + 10 : steps, ticks);
			assertEquals(canAct ? 160 + 10 * shot.dx : 160, shot.position.x, 0.01);
		}
	}

	private static void write(String name, String text) throws Exception
	{
		Path path = Path.of(name);
		// Missing folders are created so the write works in a fresh working directory; an existing
		// file is overwritten.
		Files.createDirectories(path.getParent());
		Files.writeString(path, text);
	}
}
