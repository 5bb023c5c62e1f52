/*
 * Has no effect of its own: when its conditions match, it runs its chained child events a random
 * number of times with one shared vars map.
 */
package ship;

import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;

public class WorldGenEvent extends BaseEvent {


	public WorldGenEvent() {
		type = EventType2.WORLD_GEN;
	}

	@Override
	public HashMap<String, Object> execute(Sector3 sector2,
			List<Ship2> players2, List<Crewman2> targetCrew, HashMap<String, Object> vars) {
		if (matchesAll(sector2, players2, targetCrew)) {
			int qty = GameConfig.randomInt(minQty, maxQty);
			for (int i = 0; i < qty; i++) {
				super.execute(sector2, players2, targetCrew, vars);
			}
		}
		return vars;
	}

}
