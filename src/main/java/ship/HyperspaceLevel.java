/*
 * A square LEVEL_SIZE sector that counts hyperspaceTicks down once per update. At zero it moves
 * each ship to exitPoint, keeping its position. It logs an error if any ships remain in the list,
 * and otherwise sets idleTicks. tickModules zeroes the countdown, so the exit runs on the next
 * update.
 */
package ship;

import java.awt.Point;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelManager;

public class HyperspaceLevel extends Sector3 {

	public int hyperspaceTicks= 0;
	
	public Point exitPoint;
	public static final int NO_ROW= -1, NO_COLUMN= -1;
	public String levelName;
	
	public HyperspaceLevel(ModelManager server, String levelName, int exitTicks, Point exitPoint) {
		super(server, GameConfig.settings.get("LEVEL_SIZE"), GameConfig.settings.get("LEVEL_SIZE"),  NO_ROW, NO_COLUMN);
		this.levelName= levelName;
		this.hyperspaceTicks= exitTicks;
		this.exitPoint= exitPoint;
	}
	
	@Override
	public void update() {
		super.update();
		
		if(hyperspaceTicks>0) {
			hyperspaceTicks--;
		}
		else {
			for(int i=0; i< ships.size(); i++) {
				Ship2 s= ships.get(i);
				GameConfig.moveShip(s, this, exitPoint.x, exitPoint.y, (int) s.position.x, (int) s.position.y);
				
			}
			// Ships still listed after the moves count as a failed exit.
			if(ships.size()>0) {
				Logger.getGlobal().info("Error in leaving hyperspace!");
			}else {
				idleTicks= GameConfig.getIdleTicks();
			}
			
		}
	}

	public void tickModules() {
		hyperspaceTicks =0;
	}
	
}
