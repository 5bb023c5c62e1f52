/*
 * Drives one test client, Ada, through crew, dialogue, respawn, door, movement and jump actions
 * against a started server, checking the server's state after each message. The start hook joins
 * the client, waits until its player stands on a tile, and keeps that player and its ship Home in
 * static fields that all three tests share. The tests run in their @Order sequence because later
 * ones rely on state that earlier ones leave, such as Ada's place aboard Home and where the ship
 * is. Server state is read and changed only inside blocks synchronized on GameConfig.tickLock, the
 * same lock the polling helper takes.
 */
package ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import tk.renvivex.spaceteamserver.GameConfig;

/** The crew, door and movement, and jump handlers of GameConfig (group K), each driven by a client's message */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CrewActionTest
{
	static TestServer.TestClient client;
	static PlayerShip player;
	static Ship2 home;

	/**
	 * Waits until the connection is listed and its player has a tile, since currentTile may still
	 * be null right after join answers, and takes the first entry in GameConfig.connections as
	 * this client's player.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		TestServer.start();
		client = new TestServer.TestClient();
		assertTrue(client.join("Ada").success);
		waitFor(() -> !GameConfig.connections.isEmpty() && GameConfig.connections.values().iterator().next().currentTile != null);
		player = GameConfig.connections.values().iterator().next();
		home = player.currentTile.getOwner();
		assertEquals("Home", home.shipName);
	}

	/**
	 * Polls every 5 ms for up to 10 s, testing the condition under tickLock; the condition is
	 * checked before the deadline, so one that turns true on the last pass still succeeds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			synchronized (GameConfig.tickLock)
			{
				if (condition.getAsBoolean())
					return;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the server did not get there");
			Thread.sleep(5);
		}
	}

	/**
	 * Messages of type T that fail the match are consumed and dropped, so a later call cannot find
	 * them.
	 */
	static <T> T await(Class<T> type, Predicate<T> match) throws InterruptedException
	{
		while (true)
		{
			T message = client.await(type);
			if (match.test(message))
				return message;
		}
	}

	/** Waits until the server has handled every message sent before (it handles them in order and answers this one at once) */
	static void handled() throws InterruptedException
	{
		client.send(new EmptyMessageC());
		client.await(EmptyEventRecordF.class);
	}

	static Vector2f centerOf(int x, int y)
	{
		// Turns grid cell (x, y) into the world point at its center, with 48-unit cells and y
		// counted from the other edge: on a map 20 cells high, cell (9, 6) gives (9*48+24,
		// (20-6)*48-24) = (456, 648).
		return new Vector2f(x * 48 + 24, (player.map.getHeight() - y) * 48 - 24);
	}

	@Test
	@Order(1)
	void crewJoinsTargetsTalksAndRespawns() throws Exception
	{
		JoinValue join = new JoinValue();
		join.text = home.id;
		client.send(join);
		await(StringRecord.class, r -> home.id.equals(r.name) && r.label.contains("Ada"));
		waitFor(() -> home.hasCrewMember("Ada"));

		//A target by name: TargetRecord adds it, NameMessage toggles it off again
		TargetRecord target = new TargetRecord();
		target.name = "Quartermaster";
		client.send(target);
		waitFor(() -> player.pendingTargets.contains("Quartermaster"));
		client.send(new NameMessage("Quartermaster"));
		waitFor(() -> !player.pendingTargets.contains("Quartermaster"));

		//Talk to the NPC, then answer: the reply "2" ends the dialogue
		Npc npc = player.map.getMob("Quartermaster");
		HandleValue talk = new HandleValue();
		talk.text = npc.id;
		client.send(talk);
		// Sending the NPC's id starts the talk; its opening line comes back in the kind field of a
		// TaggedRecord named after the NPC.
		assertEquals("Welcome aboard. Need anything?", await(TaggedRecord.class, r -> "Quartermaster".equals(r.name)).kind);
		waitFor(() -> npc.id.equals(player.pendingDialogue));
		NamedRecord2 reply = new NamedRecord2();
		reply.sourceName = "2";
		client.send(reply);
		// The chosen reply comes back as a chat line from Ada with the option's text, followed by
		// EmptyEventRecordD, before the dialogue fields on both sides are checked.
		await(RenameRequest.class, line -> "Ada".equals(line.oldName) && "Nothing, thanks.".equals(line.newName));
		client.await(EmptyEventRecordD.class);
		waitFor(() -> player.pendingDialogue == null && npc.pendingDialogue == null);

		//Respawn: not while the cooldown runs, then back to full health
		synchronized (GameConfig.tickLock)
		{
			// A dead player with a long cooldown, so the first respawn request must be refused.
			player.state = MobState.DEAD;
			player.hitPoints = 0;
			player.cooldown = 100000;
		}
		client.send(new EmptyMessageE());
		// Without handled() the assertion could run before the server read the request and pass
		// for the wrong reason.
		handled();
		synchronized (GameConfig.tickLock)
		{
			assertTrue(player.isDead());
			player.cooldown = 0;
		}
		client.send(new EmptyMessageE());
		// A granted respawn sends Ada's BOOL_PROPERTY_9 set to true; the player then is idle, at
		// full health and boosted.
		assertTrue(await(BoolRecord.class, r -> "Ada".equals(r.name) && r.key == Crewman2.BOOL_PROPERTY_9).active);
		waitFor(() -> player.state == MobState.IDDLE && player.hitPoints == player.getStats().health && player.isBoosted());
	}

	@Test
	@Order(2)
	void doorsAndMovement() throws Exception
	{
		// Cell (8, 8) has a closed door on its right side; cell (9, 8) is the other side, which
		// opens along with it.
		Cell door = player.map.getTile(8, 8);
		Cell beyond = player.map.getTile(9, 8);
		assertTrue(door.isInput(Direction2.RIGHT) && !door.activeRight);

		//A ship whose owner has crew: the stranger outside its door control opens no door
		synchronized (GameConfig.tickLock)
		{
			// With Bob as owner and sole crew, Ada is a stranger to the ship, so her door request
			// must change nothing.
			home.crewNames.add("Bob");
			home.ownerName = "Bob";
			home.crewNames.remove("Ada");
		}
		client.send(new PositionAndLevel(door, Direction2.RIGHT));
		handled();
		synchronized (GameConfig.tickLock)
		{
			assertFalse(door.activeRight);
			home.crewNames.clear();
			home.ownerName = "";
		}
		// Drops queued messages so the PlayerMoveTcpMessage awaited below answers this door use.
		client.received.clear();
		client.send(new PositionAndLevel(door, Direction2.RIGHT));
		waitFor(() -> door.activeRight && beyond.activeLeft);
		PlayerMoveTcpMessage moved = client.await(PlayerMoveTcpMessage.class);
		assertEquals(8, moved.x);
		assertEquals(Direction2.RIGHT.index, moved.direction);

		//The doors' auto-close, switched off
		client.send(new EmptyRecord1());
		// The auto-close switch is answered with a BoolRecord named by the ship's id carrying
		// false.
		assertFalse(await(BoolRecord.class, r -> home.id.equals(r.name)).active);
		waitFor(() -> !home.doorsAutoClose);

		//Keys: walking left until the stop
		double x = player.position.x;
		client.send(new IntFlag(Direction2.LEFT.index, true));
		waitFor(() -> player.movingLeft && player.position.x < x);
		client.send(new EmptyMessageB());
		waitFor(() -> !player.isMoving());

		//A click on another cell: the player walks there, and its position goes to the client
		client.send(centerOf(9, 6));
		waitFor(() -> player.currentTile.gridX == 9 && player.currentTile.gridY == 6);
		await(StringRecord.class, r -> "Ada".equals(r.name) && r.key == Crewman2.STRING_POSITION);
	}

	@Test
	@Order(3)
	void jumpsInTheSectorAndToAnother() throws Exception
	{
		waitFor(() -> player.map.sectorX == 0 && player.currentTile.getOwner() == home);
		// MoveRecord asks for a jump inside the sector to (960, 960); OffsetRecord with x = 1 asks
		// for a jump to the next sector along x.
		MoveRecord move = new MoveRecord();
		move.x = 960;
		move.y = 960;
		OffsetRecord away = new OffsetRecord();
		away.x = 1;

		//No jump with uncharged engines, nor out of the hyperdrive's range
		client.send(move);
		client.send(away);
		handled();
		synchronized (GameConfig.tickLock)
		{
			assertFalse(home.jumping || home.teleporting);
			// Full engines allow the jump inside the sector; the hyperdrive stays uncharged, so
			// the sector jump still waits.
			home.engineEnergy = home.powerCapacity;
		}
		int posX = home.posX;
		client.send(move);
		waitFor(() -> home.jumping);
		synchronized (GameConfig.tickLock)
		{
			// A zero jumpTimer lets the jump finish at the next tick instead of after its delay.
			home.jumpTimer = 0;
		}
		await(SlotRecord.class, r -> "Home".equals(r.name));
		waitFor(() -> home.posX != posX);
		synchronized (GameConfig.tickLock)
		{
			// The jump uses the whole engine charge and carries the crew along, so Ada stays
			// aboard.
			assertEquals(0, home.engineEnergy);
			assertSame(home, player.currentTile.getOwner());
			home.hdEnergy = home.maxHdEnergy;
		}

		client.send(away);
		waitFor(() -> home.teleporting);
		synchronized (GameConfig.tickLock)
		{
			home.teleportTimer = 0;
		}
		waitFor(() -> player.map.sectorX == 1);
		// Arrival sends the state of Raider, a ship already in that sector.
		await(ShipStateMessage.class, s -> "Raider".equals(s.name));
		synchronized (GameConfig.tickLock)
		{
			assertSame(player.map, home.sector);
		}
	}
}
