/*
 * Holds when the integer value of the named server variable exceeds the integer parsed from the
 * resolved var_value text. Both names are resolved as templates first. A missing or unparsable
 * side counts as 0, so variable "7" against var_value "5" is true, and a missing variable against
 * "-1" is also true.
 */
package ship;

import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.GameConfig;

public class ServerVariableBigger extends ServerVariableCondition {

    public ServerVariableBigger() {
        type = EventCondition.SERVER_VARIABLE_BIGGER;
    }

    @Override
    public boolean test(Sector3 sector, Ship2 ship, Crewman2 crewman) {
        // With usePassengerShip set, the crewman's current room stands in for the ship, so the
        // crewman must be non-null.
        final Ship2 actShip = usePassengerShip ? crewman.getCurrentRoom() : ship;

        int value1 = 0;
        final String var1 = resolveTemplate(varName, actShip, crewman, sector);
        final String result1 = GameConfig.getVariable(var1);
        if (result1 != null){
            try {
                value1 = Integer.parseInt(result1);
            } catch (NumberFormatException nfe) {
                Logger.getGlobal().info("NFE for var " + varName);
            }
        }

        int value2 = 0;
        final String var2 = resolveTemplate(varValue, actShip, crewman, sector);
        // The right side is the resolved text itself and is not looked up as a variable.
        final String result2 = var2;
        if (result2 != null){
            try {
                value2 = Integer.parseInt(result2);
            } catch (NumberFormatException nfe) {
                Logger.getGlobal().info("NFE for var " + varName);
            }
        }

        return value1 > value2;
    }

    @Override
    public boolean isValid() {
        // Requires a non-empty var_name; var_value may be absent.
        return varName != null && !varName.isEmpty();
    }

}
