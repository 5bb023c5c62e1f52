/*
 * Ship record that adds the ship's serialised systems to the fields that the base record takes
 * from the ship.
 */
package ship;

public class FleetShipRecord
extends ShipRecordBase {
    public FleetShipRecord() {
    }

    public FleetShipRecord(Ship ship) {
        super(ship);
        this.systemsData = ship.serializeSystems();
    }
}
