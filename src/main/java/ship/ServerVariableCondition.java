/*
 * Base for server-variable conditions. The three matches overloads always return true, so
 * filtering happens in each subclass's test. It parses var_name, var_value and use_passenger_ship,
 * and resolveTemplate expands template text against the crewman, ship and sector.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public abstract class ServerVariableCondition extends Check {

    /**
     * varName names the variable to read; varValue is the comparison text, also resolved as a
     * template.
     */
    public String varName, varValue;
    public boolean usePassengerShip;

    @Override
    public boolean matches(Sector3 sector) { return true; }

    @Override
    public boolean matches(Crewman2 crewman) { return true; }

    @Override
    public boolean matches(Ship2 ship) { return true; }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("var_name")){
            varName = value;
        } else if (name.equalsIgnoreCase("var_value")){
            varValue = value;
        } else if (name.equalsIgnoreCase("use_passenger_ship")){
            usePassengerShip = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * When no sector is given, the crewman's map is tried first and then the ship's sector; if
     * neither is available, the sector stays null.
     */
    public String resolveTemplate(String text, Ship2 ship, Crewman2 crewman, Sector3 sector) {
        if (sector == null) {
            if (crewman != null && crewman.map != null) {
                sector = crewman.map;
            } else if (ship != null && ship.sector != null) {
                sector = ship.sector;
            }
        }
        return GameConfig.resolveText(text, crewman, crewman, ship, sector);
    }

    @Override
    public String serialize() {
        // varValue is written only when set; varName is always written, as "null" if unset.
        return super.serialize() + "var_name=" + varName + ";" +
                (varValue != null ? "var_value=" + varValue + ";" : "") +
                (usePassengerShip ? "use_passenger_ship=1;" : "");
    }
}
