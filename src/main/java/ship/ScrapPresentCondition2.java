/*
 * Holds when the ship's scrap is at least a quantity given as a text expression. The expression is
 * resolved against the ship and its sector on each check.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ScrapPresentCondition2 extends MissionCondition {
    
    public String  quantityExpr;
    
    public ScrapPresentCondition2() {
        super();
        type = EventCondition.SHIP_SCRAP_PRESENT;
    }
    
    @Override
    public boolean matches(Ship2 ship) {
        // The resolved text must parse as an integer, or NumberFormatException is thrown. Example:
        // an expression resolving to "5" holds for scrap of 5 or more.
        int quantity = Integer.parseInt(GameConfig.resolveText(quantityExpr, null, null, ship, ship.sector));
        if (ship.scrap >= quantity) {
            return true;
        }
        return false;
    }
    
    @Override
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("qty")) {
            quantityExpr = value;
        }
        else {
            super.setProperty(key, value);
        }
    }
    
    @Override
    public boolean isValid() {
        // Always valid, so a missing qty is accepted here and fails only when matched.
        return true;
    }
    
    @Override
    public String serialize() {
        String s = super.serialize();
        s = s + "qty="+quantityExpr+";";
        return s;
    }
}
