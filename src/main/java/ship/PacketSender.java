/*
 * Feeds one player's outgoing queue onto the TCP connection whenever KryoNet reports that
 * connection idle. next takes the first packet from the list that player.updateIdleTimer returns,
 * and idle sends it, dropping the connection and logging if sendTCP throws.
 */
package ship;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.util.TcpIdleSender;

import java.util.List;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.DataFiles;

public class PacketSender extends TcpIdleSender {
    private Player player;

    public PacketSender(Player player) {
        this.player = player;
    }

    @Override
    public void idle(Connection connection) {
        // At most one packet per idle call; a null from next sends nothing.
        Object object = next();
        if (object != null) {
            try {
                connection.sendTCP(object);
            } catch (Exception e) {
                DataFiles.dropConnection(connection);
                Logger.getGlobal().info("Caught exception sending " + object + " to player " + player.name);
                Logger.getGlobal().info(e.getMessage());
            }
        }
    }

    @Override
    protected Object next() {
        List list = player.updateIdleTimer();
        QueuedPacket message = null;
        if (!list.isEmpty()) {
            message = (QueuedPacket) list.get(0);
            list.remove(0);
        }
        return message;
    }
}
