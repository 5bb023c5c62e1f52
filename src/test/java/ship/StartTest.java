/*
 * Starts the server and has one new player register and log in, then checks that the LevelStats
 * sent afterwards carry the configured LEVEL_SIZE as sectorX. It then shuts the server down and
 * checks that the game stops and the client's connection is closed.
 */
package ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import tk.renvivex.spaceteamserver.GameConfig;

class StartTest
{
	@Test
	void aNewPlayerRegistersLogsInAndTheServerShutsDown() throws Exception
	{
		TestServer.start();
		TestServer.TestClient client = new TestServer.TestClient();
		LoginResponse login = client.join("Ada");
		assertTrue(login.success, login.message);
		LevelStats stats = client.await(LevelStats.class);
		assertEquals(GameConfig.settings.get("LEVEL_SIZE"), stats.sectorX);

		GameConfig.shutdown();
		// Polls every 50 ms for at most ten seconds; the assertion after the loop is what fails if
		// the game is still running then.
		long end = System.currentTimeMillis() + 10000;
		while (GameConfig.isGameRunning() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertFalse(GameConfig.isGameRunning());
		// Half a second passes before isConnected is checked.
		Thread.sleep(500);
		assertFalse(client.client.isConnected());
	}
}
