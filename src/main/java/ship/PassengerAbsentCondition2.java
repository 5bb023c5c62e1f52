package ship;

public class PassengerAbsentCondition2 extends PassengerPresentCondition2 {
    
    public PassengerAbsentCondition2() {
        super();
        kind = ConditionKind.SHIP_PASSENGER_ABSENT;
    }
        
    @Override
    public boolean test(Ship2 ship) {
        return (!super.test(ship));
    }
}
