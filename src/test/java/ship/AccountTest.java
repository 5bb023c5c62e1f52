/*
 * Drives a running test server over the network to check the account paths, sending request
 * messages through TestServer.TestClient and waiting for typed replies. Each check then looks past
 * the reply at server state: the connected players in GameConfig.connections, the player's sector,
 * and the accounts and player files on disk. Static helpers wrap the register and login round
 * trips, find an online player by name, and poll for changes that send no reply. Live game state
 * is changed only while holding GameConfig.tickLock.
 */
package ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import tk.renvivex.spaceteamserver.GameConfig;

/** PacketListener's account paths: register, log in, version probe, snapshot, setEnabled, disconnect and log in again */
class AccountTest
{
	static final String VERSION = GameConfig.SERVER_VERSION;
	/**
	 * The exact refusal text for a client that reports version "0.1", including the two spaces on
	 * each side of the dash.
	 */
	static final String OLD_VERSION_MESSAGE = "Client version [0.1]  -  Server version [" + VERSION + "]";

	@BeforeAll
	static void start() throws Exception
	{
		// Runs once before both tests, so they share one server and its static GameConfig state.
		TestServer.start();
	}

	static String register(TestServer.TestClient client, String name, String password, String version) throws InterruptedException
	{
		client.send(new RegisterRequest(name, password, GameConfig.parseRace("HUMAN"), version));
		RegisterResponse response = client.await(RegisterResponse.class);
		// Folding success into "ok" lets each call site compare a single string, whether it
		// expects a refusal or an acceptance.
		return response.success ? "ok" : response.message;
	}

	static LoginResponse login(TestServer.TestClient client, String name, String password, String version) throws InterruptedException
	{
		LoginRequest request = new LoginRequest();
		request.login = name;
		request.password = password;
		request.clientVersion = version;
		client.send(request);
		// Returns the whole response, so callers can check either success or message.
		return client.await(LoginResponse.class);
	}

	static PlayerShip online(String name)
	{
		// A linear scan with a case-sensitive name match; null means nobody of that name is
		// connected.
		for (PlayerShip player : GameConfig.connections.values())
			if (player.crewName.equals(name))
				return player;
		return null;
	}

	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException
	{
		// Polls every 50 ms for up to 10 s. The AssertionError carries the description, so a
		// timeout fails the test with a reason.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError(what);
			Thread.sleep(50);
		}
	}

	static String read(String path)
	{
		try
		{
			return Files.readString(Path.of(path));
		}
		catch (Exception e)
		{
			// Any read failure, such as a file not written yet, gives "" so that a contains check
			// inside waitFor simply retries.
			return "";
		}
	}

	@Test
	void registrationAndLoginWithTheirRefusals() throws Exception
	{
		TestServer.TestClient client = new TestServer.TestClient();
		// A name of one space counts as empty, like an empty password.
		assertEquals("Login or password is empty!", register(client, " ", "pw", VERSION));
		assertEquals("Login or password is empty!", register(client, "Bob", "", VERSION));
		// The version refusal must not create the account; if it did, the next registration would
		// be refused as taken.
		assertEquals(OLD_VERSION_MESSAGE, register(client, "Bob", "pw", "0.1"));
		assertEquals("ok", register(client, "Bob", "pw", VERSION));
		// "BOB" is refused after "Bob", so taken names are matched regardless of case.
		assertEquals("Login already taken!", register(client, "BOB", "other", VERSION));
		// kept for the next start: the accounts file holds the hash, the player's file its race and start sector
		assertTrue(Files.readAllLines(Path.of(GameConfig.ACCOUNTS_FILE)).contains("Bob=" + GameConfig.hashPassword("pw", true)));
		assertTrue(read("DataBase/Players/Bob/data.dat").contains("LOC="));

		assertEquals(OLD_VERSION_MESSAGE, login(client, "Bob", "pw", "0.1").message);
		assertEquals("Wrong login or password.", login(client, "Bob", "wrong", VERSION).message);
		assertEquals("Wrong login or password.", login(client, "Nobody", "pw", VERSION).message);
		// A ban stored as "bob" still refuses "Bob". Each ban is lifted right away so the next
		// check meets only one refusal.
		GameConfig.banPlayer("bob");
		assertEquals("You are banned.", login(client, "Bob", "pw", VERSION).message);
		GameConfig.unbanPlayer("bob");
		GameConfig.banIp("127.0.0.1");
		assertEquals("You are banned.", login(client, "Bob", "pw", VERSION).message);
		GameConfig.unbanIp("127.0.0.1");
		GameConfig.restarting = true;
		// Correct credentials are still refused while the restarting flag is set.
		assertEquals("Server is restarting", login(client, "Bob", "pw", VERSION).message);
		GameConfig.restarting = false;
		// None of the refused logins left the player connected.
		assertTrue(online("Bob") == null);

		LoginResponse response = login(client, "Bob", "pw", VERSION);
		assertTrue(response.success, response.message);
		// A successful login is followed by LevelStats, whose posX:posY must equal the player's
		// sector coordinates.
		LevelStats stats = client.await(LevelStats.class);
		PlayerShip bob = online("Bob");
		assertSame(bob, bob.map.getPlayer("Bob"));
		assertTrue(bob.map.getPlayers().contains(bob));
		assertEquals(bob.map.sectorX + ":" + bob.map.sectorY, stats.posX + ":" + stats.posY);
	}

	@Test
	void snapshotEnablingAndDisconnectThenTheNextLoginFindsThePlayerBack() throws Exception
	{
		TestServer.TestClient client = new TestServer.TestClient();
		FormatValue probe = new FormatValue();
		probe.text = VERSION;
		client.send(probe);
		// A probe with the server's version is answered with GameState; an old version gets a
		// LoginResponse that carries the refusal.
		client.await(GameState.class);
		probe.text = "0.1";
		client.send(probe);
		assertEquals(OLD_VERSION_MESSAGE, client.await(LoginResponse.class).message);

		assertTrue(client.join("Cleo").success);
		PlayerShip player = online("Cleo");
		Ship2 ship = GameConfig.generateShip("scout");
		AiRule rule = GameConfig.createAi(AiType2.NPC_TALKER);
		synchronized (GameConfig.tickLock)
		{
			player.map.addShip(ship, GameConfig.randomPosition());
			player.addTask(rule);
		}
		SnapshotA request = new SnapshotA();
		request.id = ship.id;
		client.send(request);
		String cells = "(\\d+%\\d+)%[^;]*;";
		// Each cell is cut to its first two '%' fields before comparing, so "3%4%rest;" becomes
		// "3%4;" and only those fields must match.
		assertEquals(ship.serializeCells(true).replaceAll(cells, "$1;"), client.await(SnapshotResponse.class).snapshot.replaceAll(cells, "$1;"));
		request.id = "no such ship";
		client.send(request);
		// An unknown id gets an empty snapshot rather than no answer.
		assertEquals("", client.await(SnapshotResponse.class).snapshot);

		// setEnabled: CountValue switches the player's AI rule off, IndexValue on
		CountValue off = new CountValue();
		client.send(off);
		// setEnabled sends no reply, so the test polls the rule's flag instead.
		waitFor(() -> rule.disabled, "the rule was not disabled");
		client.send(new IndexValue());
		waitFor(() -> !rule.disabled, "the rule was not enabled");

		// a disconnect saves the player and takes it off the sector's players; its sector may then unload
		synchronized (GameConfig.tickLock)
		{
			// A distinctive value lets the saved file be recognised by "MONEY=77".
			player.money = 77;
		}
		Sector3 sector = player.map;
		// Closing the connection is the disconnect that triggers the save.
		client.client.close();
		waitFor(() -> read("DataBase/Players/Cleo/data.dat").contains("MONEY=77"), "the player was not saved");
		waitFor(() -> online("Cleo") == null && !sector.getPlayers().contains(player), "the player is still online");
		synchronized (GameConfig.tickLock)
		{
			// Saving and dropping the sector makes the next login load it from disk.
			sector.save();
			GameConfig.sectors.remove(sector);
		}

		TestServer.TestClient again = new TestServer.TestClient();
		LoginResponse response = login(again, "Cleo", "secret", VERSION);
		assertTrue(response.success, response.message);
		PlayerShip back = online("Cleo");
		assertEquals(77, back.money);
		List<PlayerShip> named = back.map.entities.enemies.stream().filter(p -> p.crewName.equals("Cleo")).toList();
		// The returning player appears exactly once under that name, not a second time beside a
		// copy restored from the saved sector.
		assertEquals(List.of(back), named);
	}
}
