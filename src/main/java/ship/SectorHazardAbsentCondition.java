/*
 * Negates the hazard present check, so a null sector also matches as having no hazard.
 */
package ship;

public class SectorHazardAbsentCondition extends SectorHazardPresentCondition {

    public SectorHazardAbsentCondition() {
        conditionType = ConditionType.SECTOR_HAZARD_ABSENT;
    }

    @Override
    public boolean matches(Sector sector) {
        return !super.matches(sector);
    }
}
