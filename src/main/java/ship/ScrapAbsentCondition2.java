package ship;

public class ScrapAbsentCondition2 extends ScrapPresentCondition2 {
    
    public ScrapAbsentCondition2() {
        super();
        kind = ConditionKind.SHIP_SCRAP_ABSENT;
    }
        
    @Override
    public boolean test(Ship2 ship) {
        return (!super.test(ship));
    }
}
