/*
 * Message naming a ship, one of its systems and that system's owner, together with an amount.
 */
package ship;

public class SystemChangeMessage
extends Message {
    public String shipName;
    public String systemName;
    public String ownerName;
    public int amount;

    public SystemChangeMessage() {
    }

    public SystemChangeMessage(Ship ship, int amount, ShipSystem system) {
        this.systemName = system.name;
        this.shipName = ship.name;
        this.amount = amount;
        // The owner name stays null when the system has no owner.
        if (system.owner != null) {
            this.ownerName = system.owner.name;
        }
    }
}
