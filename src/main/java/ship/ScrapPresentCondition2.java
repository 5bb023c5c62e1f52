package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ScrapPresentCondition2 extends MissionCondition {
    
    public String  quantityExpr;
    
    public ScrapPresentCondition2() {
        super();
        kind = ConditionKind.SHIP_SCRAP_PRESENT;
    }
    
    @Override
    public boolean test(Ship2 ship) {
        int quantity = Integer.parseInt(GameConfig.replaceVariables(quantityExpr, null, null, ship, ship.sector));
        if (ship.scrap >= quantity) {
            return true;
        }
        return false;
    }
    
    @Override
    public void setParam(String key, String value) {
        if (key.equalsIgnoreCase("qty")) {
            quantityExpr = value;
        }
        else {
            super.setParam(key, value);
        }
    }
    
    @Override
    public boolean isValid() {
        return true;
    }
    
    @Override
    public String toSpec() {
        String s = super.toSpec();
        s = s + "qty="+quantityExpr+";";
        return s;
    }
}
