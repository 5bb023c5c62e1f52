/*
 * Message naming a ship, one of its systems and that system's owner.
 */
package ship;

public class SystemOwnerMessage
extends Message {
    public String shipName;
    public String systemName;
    public String ownerName;

    public SystemOwnerMessage() {
    }

    public SystemOwnerMessage(Ship ship, ShipSystem system) {
        this.shipName = ship.name;
        this.systemName = system.name;
        // The owner name stays null when the system has no owner.
        if (system.owner != null) {
            this.ownerName = system.owner.name;
        }
    }
}
