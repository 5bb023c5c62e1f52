package ship;

public class ShipAiAbsent extends ShipAiPresent {

    public ShipAiAbsent() {
        type = EventCondition.SHIP_AI_ABSENT;
    }

    @Override
    public boolean checkShip(Vessel ship) {
        return !super.checkShip(ship);
    }

}
