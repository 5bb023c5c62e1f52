/*
 * Checks the event's conditions once and, if they hold, runs the base ScriptEvent handling a
 * number of times drawn by DataFiles.randomInt from minEventQty and maxEventQty, sharing and
 * returning one parameters map.
 */
package ship;

import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

public class WorldGenEvent2 extends ScriptEvent {
	public WorldGenEvent2() {
		this.type = EventType.WORLD_GEN;
	}

	@Override
	public HashMap<String, Object> execute(Sector starship,
			List<Ship> ships, List<Crewman> entity,
			HashMap<String, Object> parameters) {
		if(conditionsMet(starship, ships, entity)) {
			int n = DataFiles.randomInt(minEventQty, maxEventQty);
			for(int i = 0; i< n; i++) {
				super.execute(starship, ships, entity, parameters);
			}				
		}
		return parameters;
	}		
}
