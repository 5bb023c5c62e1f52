/*
 * A sector that holds ships for a set number of updates, then hands each one to the server for
 * transfer to its exit point, passing along the ship's current x and y.
 */
package ship;

import java.awt.Point;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameServer;
import tk.renvivex.spaceteamserver.ModelRegistry;

public class RemoteSector extends Sector {
	
	public int delay = 0;
	public Point exitPoint;
	public final static int UNSET_X = -1;
	public final static int UNSET_Y = -1;

	public String targetLevel;
	
	public RemoteSector(ModelRegistry modelRegistry_, String targetLevel, int delay, Point exit) 
	{
		super(modelRegistry_, 
				GameServer.settings.get("LEVEL_SIZE"), 
				GameServer.settings.get("LEVEL_SIZE"), 
				UNSET_X, UNSET_Y);
				
		this.targetLevel = targetLevel;
		this.delay = delay;
		this.exitPoint = exit;
	}

	@Override
	public void update() 
	{
		super.update();
		// Once delay reaches zero, every later update attempts the transfer. Ships still listed
		// afterwards are logged; otherwise the idle counter is set from the server.
		if (delay > 0)
		{
			delay--;
		}
		else
		{
			for (int s=0; s < ships.size(); s++)
			{
				Ship ship = ships.get(s);
				GameServer.transferShip(ship, this, exitPoint.x, exitPoint.y, 
						(int)ship.position.x, (int)ship.position.y);
			}
			
			if (ships.size() > 0)
			{
				Logger.getGlobal().info("Error in leaving hyperspace!");
			}
			else
			{
				idleTicks = GameServer.getSectorIdleTicks();
			}
		}
	}

	@Override
	public void updateModules() {
		// Zeroing the delay makes the next update transfer the ships at once.
		delay = 0;
	}

}
