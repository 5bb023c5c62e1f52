package ship;

public class SectorCoordsAbsentCondition extends SectorCoordsPresentCondition {

    public SectorCoordsAbsentCondition() {
        conditionType = ConditionType.SECTOR_COORDS_ABSENT;
    }

    @Override
    public boolean matches(Sector sector) {
        if (sector != null) {
            return !super.matches(sector);
        }
        return true;
    }
}
