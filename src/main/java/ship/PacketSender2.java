/*
 * Feeds one player's outgoing messages to a KryoNet connection whenever its TCP buffer goes idle.
 * idle asks next for a message and sends it. A failed send removes the connection through
 * GameConfig and logs the crew name.
 */
package ship;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.util.TcpIdleSender;

import java.util.List;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;

public class PacketSender2 extends TcpIdleSender
{
	private PlayerShip ship;
	
	public PacketSender2(PlayerShip player)
	{
		this.ship = player;
	}

	@Override
	public void idle(Connection connection)
	{
		Object object = next();
		
		if (object != null)
		{
			try
			{
				connection.sendTCP(object);
			}
			catch (Exception e)
			{
				GameConfig.removeConnection(connection);
				Logger.getGlobal().info("Caught exception sending " + object + " to player " + ship.crewName);
				Logger.getGlobal().info(e.getMessage());
			}
		}
	}
	
	@Override
	protected Object next()
	{
		// the game loop adds to the queue under the player's lock (PlayerShip.addEvent)
		synchronized (ship)
		{
			// Only the head of the returned list is taken, so a backlog drains one message per
			// idle callback. An empty list yields null, which idle skips.
			List<Message2> list = ship.updateDeathState();
			
			Message2 nextMessage = null;
			
			if (!list.isEmpty())
			{
				nextMessage = list.get(0);
				list.remove(0);
			}
			
			return nextMessage;
		}
	}
}
