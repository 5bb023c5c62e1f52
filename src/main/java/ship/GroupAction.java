/*
 * A script event that runs its inherited behaviour only when its conditions hold for the given
 * sector, ships and crew. It returns the same cache either way.
 */
package ship;

import java.util.HashMap;
import java.util.List;

public class GroupAction  extends ScriptEvent{

	public GroupAction() {
		type = EventType.GROUP;
	}
	@Override
	public HashMap<String, Object> execute(Sector l, List<Ship> s,
			List<Crewman> lcs, HashMap<String, Object> cache) {
		if (conditionsMet(l,s,lcs))
			super.execute(l,s,lcs, cache);
		return cache;
	}
	@Override
	public void setParameter(String par, String val) {
		super.setParameter(par,val);
	}
}
