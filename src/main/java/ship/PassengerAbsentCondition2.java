/*
 * Holds whenever the inherited passenger-present match fails, using the same id, name and state
 * properties.
 */
package ship;

public class PassengerAbsentCondition2 extends PassengerPresentCondition2 {
    
    public PassengerAbsentCondition2() {
        super();
        type = EventCondition.SHIP_PASSENGER_ABSENT;
    }
        
    @Override
    public boolean matches(Ship2 ship) {
        return (!super.matches(ship));
    }
}
