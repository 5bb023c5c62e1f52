/*
 * Streams the server's map to one player in pieces. run, meant for a background thread through
 * startInBackground, encodes every non-zero tile of DataFiles.tileGrid and every point in
 * DataFiles.markedPoints into text chunks, then sets sending. After that, each sendNextChunk call
 * delivers one chunk through DataFiles.networkServer.sendNamedInt. Grid chunks are tagged 0 and
 * point chunks 1, and all grid chunks go out before any point chunk.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import tk.renvivex.spaceteamserver.DataFiles;

public class MapDataSender implements Runnable {
    /**
     * Entries per chunk: 250 non-zero tiles give grid chunks of 100, 100 and 50 entries.
     */
    private static final int MAX_ITEMS_PER_PACKET = 100;

    private Player player;

    public MapDataSender(Player player) {
        sending = false;
        pendingGridChunks = new ArrayList<String>();
        pendingPointChunks = new ArrayList<String>();
        this.player = player;
    }

    private final ArrayList<String> pendingGridChunks;

    private final ArrayList<String> pendingPointChunks;

    /**
     * Gate read by sendNextChunk; it is false while the chunks are being rebuilt and again once
     * both queues are drained.
     */
    private boolean sending;

    // Sends one queued chunk per call: grid chunks first, then point chunks
    public void sendNextChunk() {
        if (!sending) {
            return;
        }
        if (!pendingGridChunks.isEmpty()) {
            // The chunk is taken off the queue before the send, so it is gone even if sendNamedInt
            // returns without sending.
            String s = (String) pendingGridChunks.get(0);
            pendingGridChunks.remove(0);
            DataFiles.networkServer.sendNamedInt(player, s, 0);
        } else if (!pendingPointChunks.isEmpty()) {
            String s1 = (String) pendingPointChunks.get(0);
            pendingPointChunks.remove(0);
            DataFiles.networkServer.sendNamedInt(player, s1, 1);
        } else {
            // Both queues are empty, so sending stops until run rebuilds the chunks and sets the
            // flag again.
            sending = false;
        }
    }

    private void buildChunks() {
        if (player == null) {
            return;
        }
        pendingGridChunks.clear();
        int j = 0;
        String s = "";
        for (int i = 0; i < DataFiles.tileGrid.length; i++) {
            // Every row is read with the width of row 0, and an empty grid skips this loop
            // entirely, so row 0 is never touched.
            for (int k = 0; k < DataFiles.tileGrid[0].length; k++) {
                if (DataFiles.tileGrid[i][k] == 0) {
                    continue;
                }
                // A tile entry has the form row:column:value; so a value 3 at row 2, column 5
                // becomes 2:5:3; in the chunk.
                String s1 = i + ":" + k + ":" + DataFiles.tileGrid[i][k] + ";";
                s = s + s1;
                j++;
                if (j >= MAX_ITEMS_PER_PACKET) {
                    pendingGridChunks.add(s);
                    j = 0;
                    s = "";
                }
            }
        }

        // Flushes the last partial chunk; a grid with no non-zero tiles adds no chunk at all.
        if (!s.isEmpty()) {
            pendingGridChunks.add(s);
        }
        pendingPointChunks.clear();
        int l = 0;
        String s2 = "";
        for (Iterator i = DataFiles.markedPoints.iterator(); i.hasNext(); ) {
            Point point = (Point) i.next();
            // A point entry has the form x:y; so the point (4, 7) becomes 4:7; in the chunk.
            String s3 = point.x + ":" + point.y + ";";
            s2 = s2 + s3;
            l++;
            if (l >= MAX_ITEMS_PER_PACKET) {
                pendingPointChunks.add(s2);
                l = 0;
                s2 = "";
            }
        }

        if (!s2.isEmpty()) {
            pendingPointChunks.add(s2);
        }
    }

    @Override
    public void run() {
        // Cleared first so that sendNextChunk sends nothing from the lists while buildChunks
        // clears and refills them.
        sending = false;
        buildChunks();
        sending = true;
    }

    public void startInBackground() {
        new Thread(this).start();
    }
}
