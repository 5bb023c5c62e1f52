/*
 * Inverts the coordinates check for a real sector, and treats a null sector as matching because it
 * has no coordinates to be present.
 */
package ship;

public class SectorCoordsAbsentCondition extends SectorCoordsPresentCondition {

    public SectorCoordsAbsentCondition() {
        type = EventCondition.SECTOR_COORDS_ABSENT;
    }

    @Override
    public boolean matches(Sector3 sector) {
        if (sector != null) {
            return !super.matches(sector);
        }
        return true;
    }
}
