/*
 * Holds when the ship has fewer than qty systems matching either a named model or a system type,
 * optionally counting only active systems. When both a model and a type are set, the model takes
 * priority.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class SystemAbsentCondition2 extends MissionCondition {
    
    public SystemType systemType;
    
    public String systemModel;
    
    public int quantity;
    
    public boolean activeSystem;
    
    public SystemAbsentCondition2() {
        super();
        type = EventCondition.SHIP_SYSTEM_ABSENT;
    }
    
    @Override
    public boolean matches(Ship2 ship) {
        int actualQty = 0;
        if (systemModel != null && !systemModel.isEmpty()) {
            if (activeSystem) {
                actualQty = ship.getActiveSystemsNamed(systemModel).size();
            }
            else {
                actualQty = ship.getSystemsNamed(systemModel).size();
            }
        }
        else if (systemType != null) {
            if (activeSystem) {
                actualQty = ship.getActiveSystemsOfType(systemType).size();
            }
            else {
                actualQty = ship.getSystemsOfType(systemType).size();
            }
        }
        
        // With neither model nor type set the count stays 0, so the condition holds whenever qty
        // is positive. Example: qty 2, a model set, active_system on and one active match gives 1
        // < 2, so it holds.
        return (actualQty < quantity)?true:false;
    }
    
    @Override
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("system_type")) {
            systemType = GameConfig.parseSystemType(value);
        }
        else if (key.equalsIgnoreCase("system_model")) {
            systemModel = value;
        }
        else if (key.equalsIgnoreCase("qty")) {
            quantity = Integer.parseInt(value);
        }
        else if (key.equalsIgnoreCase("active_system")) {
            // Only the exact string "1" turns this on; "true" leaves it false.
            activeSystem = "1".equals(value);
        }
        else {
            super.setProperty(key, value);
        }
    }
    
    @Override
    public boolean isValid() {
        // qty is not checked; left at 0, matches never holds because a count is never negative.
        return (systemType != null || (systemModel != null && !systemModel.isEmpty()));
    }
    
    @Override
    public String serialize() {
        String s = super.serialize();
        if (systemType != null) {
            // The type is written only when set, while qty and active_system are always written.
            s = s + "system_type="+systemType.name()+";";
        }
        s = s + formatString("system_model", systemModel);
        s = s + "qty="+quantity+";";
        s = s + "active_system="+(activeSystem?"1":"0")+";";
        return s;
    }
}
