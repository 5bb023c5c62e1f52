/*
 * Drives the admin console's actions through GameConfig's static methods while real test clients
 * are logged in, and checks what the clients receive, what the server lists and what it writes to
 * disk. Every test logs its own players in through join, which fails the test on a refused login.
 * Bans, mutes and kicks are observed from the client side through awaitDisconnected and chat. The
 * two @Order values put the world reset before the window close, because the close stops the
 * server and the process threads that every other test needs.
 */
package ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ServerWindowListener;

/** The admin's console commands, called as ConsoleCommandReader calls them, with game clients connected */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConsoleTest
{
	@BeforeAll
	static void start() throws Exception
	{
		// Starts one shared server for the whole class, so players and bans from one test stay
		// visible in the next.
		TestServer.start();
	}

	static TestServer.TestClient join(String name) throws Exception
	{
		// Each call opens a new connection, so a name may join again after its earlier connection
		// was closed or dropped.
		TestServer.TestClient client = new TestServer.TestClient();
		LoginResponse login = client.join(name);
		assertTrue(login.success, login.message);
		return client;
	}

	static void awaitDisconnected(TestServer.TestClient client) throws InterruptedException
	{
		// Polls every 50 ms for up to 10 seconds, then fails if the server still has not dropped
		// the connection.
		long end = System.currentTimeMillis() + 10000;
		while (client.client.isConnected() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertFalse(client.client.isConnected(), "the client is still connected");
	}

	/** the next chat line the client gets, as "sender: text" */
	static String chat(TestServer.TestClient client) throws InterruptedException
	{
		// Chat reaches clients as a RenameRequest whose oldName holds the sender and newName the
		// text, so "Eve" and "hello" read as "Eve: hello".
		RenameRequest line = client.await(RenameRequest.class);
		return line.oldName + ": " + line.newName;
	}

	@Test
	void onlineListsThePlayersAndSaveWritesThem() throws Exception
	{
		TestServer.TestClient client = join("Ada");
		String online = GameConfig.listOnline(true);
		assertTrue(online.contains("Ada") && online.contains("127.0.0.1"), online);

		Path players = Path.of("DataBase/Universe/X0Y0/players.dat");
		// Deleting the file first proves that this saveWorld call wrote the player, not an earlier
		// save.
		Files.deleteIfExists(players);
		GameConfig.saveWorld();
		assertTrue(Files.readString(players).contains("Ada"));
		client.client.close();
	}

	@Test
	void aBannedNameOrAddressIsRefusedAtLoginAndKept() throws Exception
	{
		TestServer.TestClient bob = join("Bob");
		// The ban is given as "bob" and lifted as "Bob", and both act on the player Bob, so names
		// match regardless of case while the file keeps the lower-case form.
		GameConfig.banPlayer("bob");
		awaitDisconnected(bob);
		assertEquals("You are banned.", new TestServer.TestClient().join("Bob").message);
		assertTrue(Files.readAllLines(Path.of(GameConfig.BANNED_PLAYERS_FILE)).contains("bob"));
		GameConfig.unbanPlayer("Bob");
		assertTrue(new TestServer.TestClient().join("Bob").success);

		TestServer.TestClient carl = join("Carl");
		// This address is shared by every test client, so the ban must be lifted before the test
		// ends or later logins would fail.
		GameConfig.banIp("127.0.0.1");
		awaitDisconnected(carl);
		assertEquals("You are banned.", new TestServer.TestClient().join("Carl").message);
		assertTrue(Files.readAllLines(Path.of(GameConfig.BANNED_IPS_FILE)).contains("127.0.0.1"));
		GameConfig.unbanIp("127.0.0.1");
		assertTrue(new TestServer.TestClient().join("Carl").success);
	}

	@Test
	void kickClosesThePlayersConnection() throws Exception
	{
		TestServer.TestClient dan = join("Dan");
		GameConfig.kickPlayer("Dan");
		awaitDisconnected(dan);
		assertFalse(GameConfig.listOnline(true).contains("Dan"));
	}

	@Test
	void aMutedPlayersChatReachesNobody() throws Exception
	{
		TestServer.TestClient eve = join("Eve");
		TestServer.TestClient fay = join("Fay");
		eve.send(new StringMessage("hello"));
		// The sender gets its own line back as well as the other player.
		assertEquals("Eve: hello", chat(fay));
		assertEquals("Eve: hello", chat(eve));

		GameConfig.mutePlayer("Eve");
		eve.send(new StringMessage("muted line"));
		// the server reads a connection's messages in order: once this is answered, the muted line was handled
		eve.send(new EmptyMessageC());
		eve.await(EmptyEventRecordF.class);
		// Had the muted line been forwarded, it would be the next chat each client reads, so
		// equality here proves it was dropped.
		GameConfig.sendMessage("SERVER", "after");
		assertEquals("SERVER: after", chat(fay));
		assertEquals("SERVER: after", chat(eve));
		assertTrue(Files.readAllLines(Path.of(GameConfig.MUTED_PLAYERS_FILE)).contains("eve"));

		GameConfig.unmutePlayer("Eve");
		eve.send(new StringMessage("back"));
		assertEquals("Eve: back", chat(fay));
		eve.client.close();
		fay.client.close();
	}

	@Test
	void otherLinesAreChatFromServerOrExecuteAnEvent() throws Exception
	{
		TestServer.TestClient gus = join("Gus");
		// the reader's last step: a line handleCommand does not take and without "/" is chat from SERVER
		for (String line : new String[] { "", "/nosuchcommand", "hello players" })
			if (!GameConfig.handleCommand(line) && !line.startsWith("/"))
				GameConfig.sendMessage("SERVER", line);
		assertEquals("SERVER: hello players", chat(gus));

		// Counts the ships of sector 0:0 before the spawn so that exactly one new ship can be
		// checked.
		Sector3 home = GameConfig.getSectorAt(new Point(0, 0), null, true, new HashMap<String, Object>());
		int ships = home.ships.size();
		GameConfig.executeCommand("spawn_home_ship");
		// The spawned ship may appear only after executeCommand returns, so the count is polled
		// for up to 5 seconds.
		long end = System.currentTimeMillis() + 5000;
		while (home.ships.size() == ships && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(ships + 1, home.ships.size());
		gus.client.close();
	}

	@Test
	@Order(Integer.MAX_VALUE - 1)
	void resetEndsTheRunningGameOrResetsIt() throws Exception
	{
		TestServer.TestClient hal = join("Hal");
		// the reader: a running game is ended and reset; otherwise the world is reset
		assertTrue(GameConfig.instance.gameRunning);
		// endGame(true) drops the player but leaves isGameRunning true afterwards.
		GameConfig.endGame(true);
		awaitDisconnected(hal);
		assertTrue(GameConfig.isGameRunning());
		// a game client's end-game request is taken from a logged-in player only
		TestServer.TestClient stranger = new TestServer.TestClient();
		stranger.send(new EmptyEventRecordE());
		// This request is answered only after the end-game request before it was handled, so the
		// check that follows sees its result.
		stranger.send(new EmptyMessageC());
		stranger.await(EmptyEventRecordF.class);
		assertTrue(GameConfig.instance.gameRunning);
		TestServer.TestClient again = new TestServer.TestClient();
		assertTrue(again.join("Hal").success);
		// The same request from a logged-in player ends the game, drops the sender and leaves
		// gameRunning false until resetGame.
		again.send(new EmptyEventRecordE());
		awaitDisconnected(again);
		assertFalse(GameConfig.instance.gameRunning);
		GameConfig.resetGame();
		assertTrue(GameConfig.isGameRunning());
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void closingTheWindowStopsTheServer() throws Exception
	{
		TestServer.TestClient ivy = join("Ivy");
		// Calls the close handler directly, with no window event.
		new ServerWindowListener(GameConfig.instance).windowClosing(null);
		awaitDisconnected(ivy);
		long end = System.currentTimeMillis() + 10000;
		while (GameConfig.isGameRunning() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertFalse(GameConfig.isGameRunning());
		// Stops the test client's own threads so they do not count as left behind.
		ivy.client.stop();
		Thread.sleep(500);
		// java -jar ends when the loop ends: no thread of the server may hold the process
		for (Thread thread : Thread.getAllStackTraces().keySet())
			assertTrue(!thread.isAlive() || thread == Thread.currentThread() || thread.isDaemon() && !"server".equals(thread.getName()), thread.getName() + " is left");
	}
}
