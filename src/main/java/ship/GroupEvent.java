/*
 * Event of type GROUP that runs the base event's execute only when matchesAll returns true for the
 * given sector, ships and crew.
 */
package ship;

import java.util.HashMap;
import java.util.List;

public class GroupEvent extends BaseEvent {

	public GroupEvent() {
		super();
		type = EventType2.GROUP;
	}

	@Override
	public HashMap<String, Object> execute(Sector3 sector,
			List<Ship2> ships, List<Crewman2> crew,
			HashMap<String, Object> execution_memory) {
		// When the check fails, the memory map comes back exactly as passed in, so callers always
		// receive the same map.
		if (matchesAll(sector, ships, crew)) {
			super.execute(sector, ships, crew, execution_memory);
		}
		return execution_memory;
	}

	@Override
	public void setParameter(String key, String value) {
		super.setParameter(key, value);
	}
}
