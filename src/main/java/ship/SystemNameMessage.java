/*
 * Message naming a ship and one of its systems, by name only.
 */
package ship;

public class SystemNameMessage
extends Message {
    public String shipName;
    public String systemName;

    public SystemNameMessage() {
    }

    public SystemNameMessage(Ship ship, ShipSystem system) {
        this.shipName = ship.name;
        this.systemName = system.name;
    }
}
