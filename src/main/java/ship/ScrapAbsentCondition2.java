/*
 * Holds when the ship has less scrap than the resolved qty, by negating the scrap-present match.
 */
package ship;

public class ScrapAbsentCondition2 extends ScrapPresentCondition2 {
    
    public ScrapAbsentCondition2() {
        super();
        type = EventCondition.SHIP_SCRAP_ABSENT;
    }
        
    @Override
    public boolean matches(Ship2 ship) {
        return (!super.matches(ship));
    }
}
