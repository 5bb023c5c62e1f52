/*
 * Holds when the ship's shields are at least qty. With the same qty, this and the shields-absent
 * condition never both hold.
 */
package ship;

public class ShieldsPresentCondition2 extends MissionCondition {
   
    public int quantity;
    
    public ShieldsPresentCondition2() {
        super();
        type = EventCondition.SHIP_SHIELDS_PRESENT;
    }
    
    @Override
    public boolean matches(Ship2 ship) {
        return (ship.shields >= quantity)?true:false;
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
        // A qty of zero or below is rejected as invalid.
        return (quantity > 0);
    }
    
    @Override
    public String serialize() {
        String s = super.serialize();
        s = s + "qty="+quantity+";";
        return s;
    }
    
}
