/*
 * Sets a server variable when matchesAll passes. Placeholders in both the variable name and value
 * are replaced: [SECTOR] becomes "x:y", the crewman tokens become space-joined names, ids or
 * positions, and the ship tokens become the same for ships. The results go through resolveText,
 * and the value is optionally evaluated as an expression. The value is stored with
 * GameConfig.setVariable, and chained events then run.
 */
package ship;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;

public class ServerVariableAction extends BaseEvent {
    public String name3;
    public String value;
    public boolean evaluateExpression;


    public ServerVariableAction() {
	this.type = EventType2.SERVER_VARIABLE;
    }

    @Override
    public HashMap<String, Object> execute(Sector3 sector, List<Ship2> ships, List<Crewman2> crewmen, HashMap<String,Object> context) {
	if (matchesAll(sector, ships, crewmen)) {
	    String varName = this.name3;
	    String varVal = this.value;

	    // [SECTOR] is only replaced when a sector is given; otherwise the token is left for
	    // resolveText.
	    if (varName.contains("[SECTOR]") && sector != null)
		varName = varName.replace("[SECTOR]", sector.sectorX+":"+sector.sectorY);

	    if (varVal.contains("[SECTOR]") && sector != null)
		varVal = varVal.replace("[SECTOR]", sector.sectorX+":"+sector.sectorY);

	    if (crewmen != null && !crewmen.isEmpty()) {

		// All three name tokens get the same list; for crewmen with ids 4 and 7, [MOB_ID] becomes
		// "4 7".
		if (varName.contains("[MOB_NAME]") || varName.contains("[PLAYER_NAME]") || varName.contains("[NPC_NAME]")) {
		    String value = joinMobNames(crewmen);
		    varName = varName.replace("[MOB_NAME]", value).replace("[PLAYER_NAME]", value).replace("[NPC_NAME]", value);
		}

		if (varName.contains("[MOB_ID]"))
		    varName = varName.replace("[MOB_ID]", joinMobIds(crewmen));

		if (varName.contains("[MOB_POS]"))
		    varName = varName.replace("[MOB_POS]", joinMobPositions(crewmen));

		if (varVal.contains("[MOB_NAME]") || varVal.contains("[PLAYER_NAME]") || varVal.contains("[NPC_NAME]")) {
		    String value = joinMobNames(crewmen);
		    varVal = varVal.replace("[MOB_NAME]", value).replace("[PLAYER_NAME]", value).replace("[NPC_NAME]", value);
		}

		if (varVal.contains("[MOB_ID]"))
		    varVal = varVal.replace("[MOB_ID]", joinMobIds(crewmen));

		if (varVal.contains("[MOB_POS]"))
		    varVal = varVal.replace("[MOB_POS]", joinMobPositions(crewmen));
	    }

	    if (ships != null && !ships.isEmpty()) {

		if (varName.contains("[SHIP_NAME]"))
		    varName = varName.replace("[SHIP_NAME]", joinShipNames(ships));

		if (varName.contains("[SHIP_POS]"))
		    varName = varName.replace("[SHIP_POS]", joinShipPositions(ships));

		if (varName.contains("[SHIP_ID]"))
		    varName = varName.replace("[SHIP_ID]", joinShipIds(ships));

		if (varVal.contains("[SHIP_NAME]"))
		    varVal = varVal.replace("[SHIP_NAME]", joinShipNames(ships));

		if (varVal.contains("[SHIP_POS]"))
		    varVal = varVal.replace("[SHIP_POS]", joinShipPositions(ships));

		if (varVal.contains("[SHIP_ID]"))
		    varVal = varVal.replace("[SHIP_ID]", joinShipIds(ships));

	    }

	    // An owner is passed to resolveText only when exactly one crewman or ship is given.
	    Crewman2 owner = (crewmen != null && crewmen.size() == 1)? crewmen.get(0) : null;
	    Ship2 shipOwner = (ships != null && ships.size() == 1)? ships.get(0) : null;

	    // Placeholder replacement runs first, so resolveText sees the already substituted text.
	    varName = resolveText(varName, owner, owner, shipOwner, sector, context);
	    varVal = resolveText(varVal, owner, owner, shipOwner, sector, context);

	    // String concatenation turns the evaluator's result into text, so a null result is stored
	    // as "null".
	    if (evaluateExpression)
		varVal = ""+GameConfig.evaluate(varVal);

	    GameConfig.setVariable(varName, varVal);

	    // The logged value is read back from the store, not taken from varVal.
	    if (GameConfig.isDebug())
		Logger.getGlobal().info("VAR("+varName+") = "+GameConfig.getVariable(varName));

	    super.execute(sector, ships, crewmen, context);
	}
	return context;
    }

    /**
     * Each join helper separates entries with a space and trims the trailing one; an empty list
     * gives "".
     */
    private String joinMobIds(List<Crewman2> crewmen) {
	String value = "";
	for (Crewman2 cr : crewmen)
	    value += cr.id + " ";
	return value.trim();
    }

    /**
     * A position is written as its coordinates joined with ":".
     */
    private String joinMobPositions(List<Crewman2> crewmen) {
	String value = "";
	for (Crewman2 cr : crewmen)
	    value += GameConfig.join(cr.position.getCoordinates(), ":") + " ";
	return value.trim();
    }

    private String joinMobNames(List<Crewman2> crewmen) {
	String value = "";
	for (Crewman2 cr : crewmen)
	    value += cr.crewName + " ";
	return value.trim();
    }

    private String joinShipIds(List<Ship2> ships) {
	String value = "";
	for (Ship2 sh : ships)
	    value += sh.id + " ";
	return value.trim();
    }

    private String joinShipPositions(List<Ship2> ships) {
	String value = "";
	for (Ship2 sh : ships)
	    value += GameConfig.join(sh.position.getCoordinates(), ":") + " ";
	return value.trim();
    }

    private String joinShipNames(List<Ship2> ships) {
	String value = "";
	for (Ship2 sh : ships)
	    value += sh.shipName + " ";
	return value.trim();
    }

    @Override
    public void setParameter(String name, String value) {
	// value_expr is true only for "1" or "true"; other keys go to BaseEvent.
	if (name.equalsIgnoreCase("var_name"))
	    this.name3 = value;
	else if (name.equalsIgnoreCase("var_value"))
	    this.value = value;
	else if (name.equalsIgnoreCase("value_expr"))
	    this.evaluateExpression = ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
	else
	    super.setParameter(name, value);
    }
}
