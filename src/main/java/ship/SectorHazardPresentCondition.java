/*
 * Matches when any module in the sector has the configured hazard type. The hazard attribute is
 * parsed through DataFiles.parseHazard, and isValid needs a parsed, non-null type.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;

public class SectorHazardPresentCondition extends SystemCondition {

    public HazardType hazardType;

    public SectorHazardPresentCondition() {
        conditionType = ConditionType.SECTOR_HAZARD_PRESENT;
    }

    @Override
    public void setAttribute(String name, String value) {
        if (name.equalsIgnoreCase("hazard")) {
            hazardType = DataFiles.parseHazard(value);
        } else {
            super.setAttribute(name, value);
        }
    }

    @Override
    public boolean isValid() {
        return hazardType != null;
    }

    @Override
    public boolean matches(Sector target) {
        if (target != null) {
            // Module types are compared with ==. A null sector, or one with no matching module,
            // gives false.
            for (SectorModule hazard : target.modules) {
                if (hazard.type == hazardType) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String serialize() {
        String data = super.serialize();
        // name() needs a non-null hazardType, which isValid checks; serializing with no type
        // throws NullPointerException.
        data += ("hazard=" + hazardType.name());
        return data;
    }
}
