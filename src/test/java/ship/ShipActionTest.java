/*
 * Checks ship actions that two joined clients, Bob and Cy, send over the network: power to
 * engines, hyperdrive and systems, aiming and firing a laser, stowing and moving cargo, throwing
 * items out, money transfers and chat. The start hook joins both, waits until the server lists two
 * connections, and keeps their players and the ship Home for every test. Each step sends messages,
 * then waits for an echoed state message or for the sender's own chat line coming back, which
 * marks that its earlier messages were handled, before reading state under GameConfig.tickLock.
 * The waiting helpers consume and drop what does not match, so a message passed over by one wait
 * cannot be found by a later one.
 */
package ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

/** The player's ship actions (GameConfig.handleXxx, group K) through a Kryonet client: systems and power, weapons, cargo */
class ShipActionTest
{
	static TestServer.TestClient client, other;
	static PlayerShip bob, cy;
	static Ship2 home;

	@BeforeAll
	static void start() throws Exception
	{
		TestServer.start();
		client = new TestServer.TestClient();
		client.join("Bob");
		other = new TestServer.TestClient();
		other.join("Cy");
		until(() -> GameConfig.connections.size() == 2);
		bob = GameConfig.connections.values().stream().filter(p -> p.crewName.equals("Bob")).findFirst().get();
		// Cy is looked up in Bob's map, so both players must be in the same sector.
		cy = bob.map.getPlayer("Cy");
		home = bob.map.getShipsByName("Home").get(0);
	}

	@Test
	void systemsAndPower() throws Exception
	{
		ShipSystem2 shields = home.findSystemByName("Shields");
		client.send(new ShipCountRecord(home, 1));
		awaitValue(client, home.id, 23, 1); // Ship2.ENGINE_POWER_EVENT
		client.send(new ShipAmountRecord(home, 1));
		awaitValue(client, home.id, 28, 1); // Ship2.HD_POWER_EVENT
		synchronized (GameConfig.tickLock)
		{
			assertEquals(1, home.enginePower);
			assertEquals(1, home.hdPower);
		}

		// power to a system, no more than its maximum, and back
		client.send(new SystemDamageRecord(home, 5, shields));
		awaitSystem(client, shields, 2);
		client.send(new SystemRepairRecord(home, 1, shields));
		awaitSystem(client, shields, 1);
		// Requests power 1 for Sensors, naming the ship and the system by display name.
		TimedRecord power = new TimedRecord();
		power.name = "Home";
		power.target = "Sensors";
		power.index = 1;
		client.send(power);
		awaitSystem(client, home.findSystemByName("Sensors"), 1);

		// a ship whose owner has a crew without the player takes no orders from it
		synchronized (GameConfig.tickLock)
		{
			home.addCrew("Zed");
			home.setOwner("Zed");
		}
		client.send(new ShipCountRecord(home, 1));
		client.send(new SystemDamageRecord(home, 1, shields));
		// The chat round trip shows both orders were read; the asserts then show neither changed
		// anything.
		chat(client, "next");
		synchronized (GameConfig.tickLock)
		{
			assertEquals(1, home.enginePower);
			assertEquals(1, shields.charge);
			// Crew and owner are cleared so the later tests can give orders again.
			home.clearCrew();
			home.clearOwner();
		}
	}

	@Test
	void weaponsAndCombat() throws Exception
	{
		Ship2 raider = GameConfig.getSectorAt(new java.awt.Point(1, 0), null, false, null).getShipsByName("Raider").get(0);
		Context laser = (Context) home.findSystemByName("Laser");
		Vector2 aim;
		synchronized (GameConfig.tickLock)
		{
			// The raider is moved into Home's sector and left unable to act: no AIs, no charged
			// systems, no shields, no engine power; fireChance 100 is set so the shot is expected
			// to hit.
			GameConfig.moveShip(raider, raider.sector, 0, 0, 24, 24);
			raider.ais.clear();
			for (ShipSystem2 system : raider.systems)
				system.charge = 0;
			raider.shields = 0;
			raider.enginePower = 0; // no dodge
			laser.fireChance = 100;
			aim = raider.getSystemWorldPosition(raider.findSystemByName("Reactor"), true);
		}
		client.send(new ScaleRecord("Home", "Laser", (float) aim.x, (float) aim.y));
		client.send(new SystemDamageRecord(home, 1, laser));
		// Waits until the aim point is stored and the laser, powered by 1, is ready.
		until(() -> laser.aimX == (float) aim.x && laser.isReady());
		int hull = raider.health;
		client.send(new SystemHitRecord(home, 0, laser));
		// the shot flies from the laser to the aim, then hits and sets the cell on fire
		ItemDefinitionRecord shot = client.await(ItemDefinitionRecord.class);
		assertEquals((float) aim.x, shot.targetX);
		// The hit lowers the raider's health by exactly shotDamage, seen in its health IntRecord.
		awaitValue(client, raider.id, 16, hull - laser.shotDamage); // Ship2.HEALTH_EVENT
		synchronized (GameConfig.tickLock)
		{
			assertTrue(raider.sector.getTileAt(aim).isOffline());
		}

		// unpowered and released, it neither aims nor fires
		client.send(new SystemRepairRecord(home, 1, laser));
		// Power removed, aim released and a shot requested; the chat round trip lets all three be
		// handled before the checks: aim cleared, no energy, health unchanged.
		client.send(new SystemBreakRecord(home, 0, laser));
		client.send(new SystemHitRecord(home, 0, laser));
		chat(client, "next");
		synchronized (GameConfig.tickLock)
		{
			assertEquals(0, laser.aimX);
			assertEquals(0, laser.energy);
			assertEquals(hull - laser.shotDamage, raider.health);
		}
	}

	@Test
	void tradeAndCargo() throws Exception
	{
		// a system stowed into the cargo, moved to another slot and dropped out of the ship
		ShipSystem2 medbay = home.findSystemByName("Medbay");
		// Stowing takes the Medbay out of the ship's systems and puts it in cargo slot 0; the
		// CounterRecord reply names the ship.
		client.send(new SystemNameRecord(home, medbay));
		CounterRecord removed = client.await(CounterRecord.class);
		assertEquals("Home", removed.shipName);
		synchronized (GameConfig.tickLock)
		{
			assertNull(home.findSystemByName("Medbay"));
			assertEquals("medbay", ((ShipSystem2) home.getItem(0)).key);
		}
		IntPair swap = new IntPair();
		swap.first = 0;
		swap.second = 2;
		// Moves the item in cargo slot 0 to slot 2.
		client.send(swap);
		chat(client, "next");
		synchronized (GameConfig.tickLock)
		{
			assertNull(home.getItem(0));
			assertNotNull(home.getItem(2));
		}
		// The queue is cleared so the DockedShipRecord awaited below answers this drop from slot
		// 2.
		client.received.clear();
		client.send(new SlotRecord(home, 2, Direction2.UP));
		client.await(DockedShipRecord.class);

		// missiles and scrap thrown out, each no more than the ship has
		int debris;
		synchronized (GameConfig.tickLock)
		{
			home.addMissiles(3);
			home.addScrap(10);
			debris = bob.map.getDebrisCount();
		}
		// Asking 5 missiles with only 3 aboard throws all 3; the scrap drop takes 10 down to 6;
		// the two throws add two debris to the sector.
		client.send(new ItemRecord(home, DeployableType.MISSILE, 5, Direction2.LEFT));
		SlotRecord2 scrap = new SlotRecord2();
		scrap.name = "Home";
		scrap.slot = 4;
		scrap.direction = Direction2.RIGHT.index;
		client.send(scrap);
		awaitValue(client, home.id, 39, 6); // Ship2.SCRAP_EVENT
		synchronized (GameConfig.tickLock)
		{
			assertEquals(0, home.missiles);
			assertEquals(debris + 2, bob.map.getDebrisCount());
		}

		// money to another player, not more than the giver has, only from the giver
		synchronized (GameConfig.tickLock)
		{
			bob.money = 50;
		}
		// Bob gives 20, then asks 40 with only 30 left, which is refused; Cy's request to move
		// Bob's money is refused too, so Bob ends at 30 and Cy gains only 20.
		client.send(transfer("Bob", "Cy", 20));
		client.send(transfer("Bob", "Cy", 40));
		other.send(transfer("Bob", "Cy", 10));
		// Both round trips are needed, since each only marks its own sender's messages as handled.
		chat(client, "next");
		chat(other, "next");
		synchronized (GameConfig.tickLock)
		{
			assertEquals(30, bob.money);
			assertEquals(20, cy.money);
		}
	}

	@Test
	void chatReachesEveryPlayer() throws Exception
	{
		client.send(new StringMessage("hello"));
		// Bob's chat reaches Cy as a RenameRequest with the sender in oldName and the text in
		// newName.
		RenameRequest line = awaitMessage(other, RenameRequest.class, m -> "hello".equals(m.newName));
		assertEquals("Bob", line.oldName);
	}

	static TransferRecord transfer(String source, String target, int amount)
	{
		TransferRecord message = new TransferRecord();
		message.source = source;
		message.target = target;
		message.amount = amount;
		return message;
	}

	/** sends a chat line and waits until it comes back: the client's earlier messages have been handled */
	static void chat(TestServer.TestClient sender, String text) throws InterruptedException
	{
		sender.send(new StringMessage(text));
		awaitMessage(sender, RenameRequest.class, m -> text.equals(m.newName));
	}

	static void awaitValue(TestServer.TestClient receiver, String id, int key, int amount) throws InterruptedException
	{
		awaitMessage(receiver, IntRecord.class, m -> id.equals(m.name) && m.key == key && m.amount == amount);
	}

	/** the system's state sent to the client (ActionRecord.systemData = ShipSystem2.getStateString: key 2nd field, charge 9th) */
	static void awaitSystem(TestServer.TestClient receiver, ShipSystem2 system, int charge) throws InterruptedException
	{
		// Splits the state string on ';' to match the system's key at index 1 and the charge at
		// index 8, then confirms the server's own field under the lock.
		awaitMessage(receiver, ActionRecord.class, m -> "Home".equals(m.shipName) && m.systemData.split(";")[1].equals(system.key) && Integer.parseInt(m.systemData.split(";")[8]) == charge);
		synchronized (GameConfig.tickLock)
		{
			assertEquals(charge, system.charge);
		}
	}

	static <T> T awaitMessage(TestServer.TestClient receiver, Class<T> type, Predicate<T> test) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		// Each poll waits only for the time left before the 10 s deadline; a null from a timed-out
		// poll fails isInstance, and the loop then ends.
		for (long left; (left = end - System.currentTimeMillis()) > 0;)
		{
			Object object = receiver.received.poll(left, TimeUnit.MILLISECONDS);
			if (type.isInstance(object) && test.test(type.cast(object)))
				return type.cast(object);
		}
		throw new AssertionError("no such " + type.getSimpleName() + " arrived");
	}

	/**
	 * Polls every 20 ms for up to 10 s, testing under tickLock, and fails through assertTrue once
	 * the deadline has passed.
	 */
	static void until(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			synchronized (GameConfig.tickLock)
			{
				if (condition.getAsBoolean())
					return;
			}
			assertTrue(System.currentTimeMillis() < end, "the state was not reached");
			Thread.sleep(20);
		}
	}
}
