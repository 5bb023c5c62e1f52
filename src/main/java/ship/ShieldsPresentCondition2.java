package ship;

public class ShieldsPresentCondition2 extends MissionCondition {
   
    public int quantity;
    
    public ShieldsPresentCondition2() {
        super();
        kind = ConditionKind.SHIP_SHIELDS_PRESENT;
    }
    
    @Override
    public boolean test(Ship2 ship) {
        return (ship.shields >= quantity)?true:false;
    }
    
    @Override
    public void setParam(String key, String value) {
        if (key.equalsIgnoreCase("qty")) {
            quantity = Integer.parseInt(value);
        }
        else {
            super.setParam(key, value);
        }
    }
    
    @Override
    public boolean isValid() {
        return (quantity > 0);
    }
    
    @Override
    public String toSpec() {
        String s = super.toSpec();
        s = s + "qty="+quantity+";";
        return s;
    }
    
}
