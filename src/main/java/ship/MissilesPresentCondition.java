package ship;

public class MissilesPresentCondition extends MissionCondition {
   
    public int quantity;
    
    
    public MissilesPresentCondition() {
        super();
        kind = ConditionKind.SHIP_MISSILES_PRESENT;
    }
    
    @Override
    public boolean test(Ship2 ship) {
        return (ship.missiles >= quantity)?true:false;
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
