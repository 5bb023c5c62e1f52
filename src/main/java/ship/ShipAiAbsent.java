/*
 * Event condition that holds for a ship exactly when ShipAiPresent would not match it.
 */
package ship;

public class ShipAiAbsent extends ShipAiPresent {

    public ShipAiAbsent() {
        type = EventCondition.SHIP_AI_ABSENT;
    }

    @Override
    public boolean matches(Ship2 ship) {
        return !super.matches(ship);
    }

}
