/*
 * Matches when a sector holds fewer debris than qty. qty defaults to 0, and isValid accepts any
 * value.
 */
package ship;

public class SectorDebrisAbsentCondition extends Condition4 {

    public int quantity;
    
    public SectorDebrisAbsentCondition() {
        type = EventCondition.SECTOR_DEBRIS_ABSENT;
    }
    
    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("qty")) {
            quantity = Integer.parseInt(value);
        } else {
            super.setProperty(name, value);
        }
    }
    
    @Override
    public boolean isValid() {
        return true;
    }
    
    @Override
    public boolean matches(Sector3 sector) {
        if (sector != null) {
            // The comparison is strict: with qty 3, counts 0 to 2 match and 3 does not. With qty 0
            // nothing matches, and a null sector never matches.
            return (sector.getDebrisCount() < quantity);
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
