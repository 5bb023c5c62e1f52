/*
 * Holds when the ship's name differs from the configured ship_name, ignoring case.
 */
package ship;

public class ShipNameAbsentCondition2 extends MissionCondition {
    
    public String shipName;
    
    public ShipNameAbsentCondition2() {
        super();
        type = EventCondition.SHIP_NAME_ABSENT;
    }
    
    @Override
    public boolean matches(Ship2 ship) {
        // Case is ignored, so a configured "Alpha" counts as present for a ship named "ALPHA", and
        // this returns false.
        return (!ship.shipName.equalsIgnoreCase(shipName))?true:false;
    }
    
    @Override
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("ship_name")) {
            shipName = value;
        }
        else {
            super.setProperty(key, value);
        }
    }
    
    @Override
    public boolean isValid() {
        // A null or empty ship_name makes the condition invalid.
        return (shipName != null && !shipName.isEmpty());
    }
    
    @Override
    public String serialize() {
        String s = super.serialize();
        s = s + "ship_name="+shipName + ";";
        return s;
    }
    
}
