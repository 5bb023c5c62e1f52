/*
 * Collects the candidate system model names for one SystemType, plus a mandatory flag.
 * ScenarioParser fills it and hands it to a RandomShipSpawner through addEntry.
 */
package ship;

import java.util.ArrayList;

import tk.renvivex.spaceteamserver.GameConfig;

public class RandomSystems {

	public SystemType type;
	public ArrayList<String> models = new ArrayList<String>();
	public boolean mandatory;

	public RandomSystems() {
	}

	public void addModel(String s) {
		models.add(s);
	}

	/**
	 * Each model attribute appends a name. Unknown keys are ignored without logging, and mandatory
	 * is true only for "1" or "true".
	 */
	public void setAttribute(String key, String value) {
		if (key.equalsIgnoreCase("model")) {
			addModel(value);
		} else if (key.equalsIgnoreCase("type")) {
			type = GameConfig.parseSystemType(value);
		} else if (key.equalsIgnoreCase("mandatory")) {
			mandatory = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		}
	}
}
