/*
 * Holds when the named server variable exists with a non-empty value, and either any_value is set
 * or the value, once resolved as a template, equals the resolved var_value.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ServerVariablePresent extends ServerVariableCondition {

    public boolean anyValue;

    public ServerVariablePresent() {
        type = EventCondition.SERVER_VARIABLE_PRESENT;
    }

    @Override
    public boolean test(Sector3 sector, Ship2 ship, Crewman2 crewman) {
        boolean backSatisfied = false;
        // With usePassengerShip set, the crewman's current room stands in for the ship, so the
        // crewman must be non-null.
        final Ship2 actShip = usePassengerShip ? crewman.getCurrentRoom() : ship;

        final String nuName = resolveTemplate(varName, actShip, crewman, sector);
        final String result = GameConfig.getVariable(nuName);
        if (result != null && !result.isEmpty()){
            // Both sides go through resolveTemplate, so template text stored in the variable is
            // expanded before the comparison.
            backSatisfied = anyValue || resolveTemplate(result, actShip, crewman, sector).equals(
                                        resolveTemplate(varValue, actShip, crewman, sector));
        }
        return backSatisfied;
    }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("any_value")) {
            anyValue = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public boolean isValid(){
        // A null name is always invalid.
        return varName != null && (anyValue || !varName.isEmpty());
    }

    @Override
    public String serialize() {
        return super.serialize() + (anyValue ? "any_value=1;" : "");
    }
}
