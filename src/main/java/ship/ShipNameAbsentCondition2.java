package ship;

public class ShipNameAbsentCondition2 extends MissionCondition {
    
    public String shipName;
    
    public ShipNameAbsentCondition2() {
        super();
        kind = ConditionKind.SHIP_NAME_ABSENT;
    }
    
    @Override
    public boolean test(Ship2 ship) {
        return (!ship.shipName.equalsIgnoreCase(shipName))?true:false;
    }
    
    @Override
    public void setParam(String key, String value) {
        if (key.equalsIgnoreCase("ship_name")) {
            shipName = value;
        }
        else {
            super.setParam(key, value);
        }
    }
    
    @Override
    public boolean isValid() {
        return (shipName != null && !shipName.isEmpty());
    }
    
    @Override
    public String toSpec() {
        String s = super.toSpec();
        s = s + "ship_name="+shipName + ";";
        return s;
    }
    
}
