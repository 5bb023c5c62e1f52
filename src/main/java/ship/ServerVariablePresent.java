package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ServerVariablePresent extends ServerVariableCondition {

    public boolean anyValue;

    public ServerVariablePresent() {
        type = EventCondition.SERVER_VARIABLE_PRESENT;
    }

    @Override
    public boolean isSatisfied(Sector sector, Vessel ship, Player crewman) {
        boolean backSatisfied = false;
        final Vessel actShip = usePassengerShip ? crewman.getCurrentRoom() : ship;

        final String nuName = resolveTemplate(varName, actShip, crewman, sector);
        final String result = GameConfig.normalizeValue(nuName);
        if (result != null && !result.isEmpty()){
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
    public boolean isConfigured(){
        return varName != null && (anyValue || !varName.isEmpty());
    }

    @Override
    public String toSpec() {
        return super.toSpec() + (anyValue ? "any_value=1;" : "");
    }
}
