/*
 * Holds one crew spawn rule that is filled from key/value pairs. Each "model" key adds a candidate
 * model, "type" is parsed into a module kind, and "mandatory" is true only for "1" or "true" in
 * any case. Unknown keys are ignored.
 */
package ship;

import java.util.ArrayList;

import tk.renvivex.spaceteamserver.DataFiles;

public class CrewSpawnRule {
	public ModuleKind type;
	public boolean mandatory;
	public ArrayList<String> models = new ArrayList<>();

	public void addModel(String model) {
		models.add(model);
	}

	public void setParameter(String par, String val) {
		if (par.equalsIgnoreCase("model")) {
			addModel(val);
		} else if (par.equalsIgnoreCase("type")) {
			type = DataFiles.parseModuleKind(val);
		} else if (par.equalsIgnoreCase("mandatory")) {
			mandatory = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
		}
	}
}
