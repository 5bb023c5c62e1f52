package ship;

public class SectorDebrisAbsentCondition extends SystemCondition {

    public int quantity;
    
    public SectorDebrisAbsentCondition() {
        conditionType = ConditionType.SECTOR_DEBRIS_ABSENT;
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
        return true;
    }
    
    @Override
    public boolean matches(Sector sector) {
        if (sector != null) {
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
