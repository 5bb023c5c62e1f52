/*
 * Negates the area present check, except that a null sector never matches.
 */
package ship;

public class SectorAreaAbsentCondition extends SectorAreaPresentCondition {

    public SectorAreaAbsentCondition() {
        conditionType = ConditionType.SECTOR_AREA_ABSENT;
    }

    @Override
    public boolean matches(Sector sector) {
        return sector != null && !super.matches(sector);
    }
}
