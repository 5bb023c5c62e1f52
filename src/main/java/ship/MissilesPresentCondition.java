/*
 * Condition that holds when the ship carries at least the number of missiles given by its qty
 * property.
 */
package ship;

public class MissilesPresentCondition extends MissionCondition {
   
    public int quantity;
    
    
    public MissilesPresentCondition() {
        super();
        type = EventCondition.SHIP_MISSILES_PRESENT;
    }
    
    @Override
    public boolean matches(Ship2 ship) {
        return (ship.missiles >= quantity)?true:false;
    }
    
    @Override
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("qty")) {
            // A qty that is not an integer throws NumberFormatException from setProperty.
            quantity = Integer.parseInt(value);
        }
        else {
            super.setProperty(key, value);
        }
    }
    
    @Override
    public boolean isValid() {
        // A qty of zero or below, including an unset qty, makes the condition invalid.
        return (quantity > 0);
    }
    
    @Override
    public String serialize() {
        String s = super.serialize();
        s = s + "qty="+quantity+";";
        return s;
    }
    
}
