/*
 * Turns the shared map grid and point list into text chunks on a background thread, then hands
 * them to one player one chunk per call. start3 runs run on a new thread, which builds both chunk
 * lists before setting sending. A caller must keep calling sendNextChunk, which sends all grid
 * chunks before any point chunk and clears sending once both lists are empty.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;

import tk.renvivex.spaceteamserver.GameConfig;

public class MapSyncTask implements Runnable {

	private static final int MAX_CHUNK_SIZE = 100;

	private final ArrayList<String> gridChunks = new ArrayList<String>();
	private final ArrayList<String> pointChunks = new ArrayList<String>();

	private PlayerShip player;
	private boolean sending;

	public MapSyncTask(PlayerShip player) {
		this.player = player;
	}

	public void sendNextChunk() {
		// Returns while chunks are still being built, because run keeps sending false until
		// buildChunks has finished.
		if (!sending)
			return;

		if (!gridChunks.isEmpty()) {
			String chunk = gridChunks.get(0);
			gridChunks.remove(0);

			// Tag 0 marks a grid chunk and tag 1 a point chunk, because the two use different
			// entry formats.
			GameConfig.network.sendStringInt(player, chunk, 0);
			return;
		}

		if (!pointChunks.isEmpty()) {
			String chunk = pointChunks.get(0);
			pointChunks.remove(0);

			GameConfig.network.sendStringInt(player, chunk, 1);
			return;
		}

		this.sending = false;
	}

	private void buildChunks() {
		if (player == null)
			return;

		this.gridChunks.clear();
		int count = 0;
		String cached = "";

		for (int py = 0; py < GameConfig.grid.length; py++) {
			for (int px = 0; px < GameConfig.grid[0].length; px++) {
				if (GameConfig.grid[py][px] != 0) {
					// Entries are row, column and cell value; only non-zero cells are written. A
					// chunk closes at 100 entries, so 250 such cells give chunks of 100, 100 and
					// 50.
					String data = py + ":" + px + ":" + GameConfig.grid[py][px] + ";";
					cached += data;
					count++;

					if (count >= MAX_CHUNK_SIZE) {
						this.gridChunks.add(cached);
						count = 0;
						cached = "";
					}
				}
			}
		}

		if (!cached.isEmpty())
			this.gridChunks.add(cached);

		this.pointChunks.clear();

		count = 0;
		cached = "";

		for (Point pos : GameConfig.points) {
			String data = pos.x + ":" + pos.y + ";";
			cached += data;
			count++;

			if (count >= MAX_CHUNK_SIZE) {
				this.pointChunks.add(cached);
				count = 0;
				cached = "";
			}
		}

		if (!cached.isEmpty())
			this.pointChunks.add(cached);
	}

	@Override
	public void run() {
		this.sending = false;
		buildChunks();
		this.sending = true;
	}

	public void start3() {
		Thread t = new Thread(this);
		t.start();
	}

}
