/*
 * Matches when a sector holds at least qty debris. isValid requires qty above zero, so an unset
 * qty of 0 is rejected.
 */
package ship;

public class SectorDebrisPresentCondition extends SystemCondition {

    public int quantity;
    
    public SectorDebrisPresentCondition() {
        conditionType = ConditionType.SECTOR_DEBRIS_PRESENT;
    }
    
    @Override
    public void setAttribute(String name, String value) {
        if (name.equalsIgnoreCase("qty")) {
            quantity = Integer.parseInt(value);
        } else {
            super.setAttribute(name, value);
        }
    }
    
    @Override
    public boolean isValid() {
        return quantity > 0;
    }
    
    @Override
    public boolean matches(Sector sector) {
        if (sector != null) {
            // With qty 3, a count of 3 or more matches; a null sector never matches.
            return (sector.getDebrisCount() >= quantity);
        }
        return false;
    }
    
    @Override
    public String serialize() {
        String data = super.serialize();
        data += ("qty=" + quantity + ";");
        return data;
    }
}
