/*
 * Message naming a ship, one of its systems and the system's owner, with an amount.
 */
package ship;

public class SystemLevelMessage
extends Message {
    public String shipName;
    public String systemName;
    public String ownerName;
    public int amount;

    public SystemLevelMessage() {
    }

    public SystemLevelMessage(Ship ship, int amount, ShipSystem system) {
        this.systemName = system.name;
        this.shipName = ship.name;
        this.amount = amount;
        // The owner name stays null when the system has no owner.
        if (system.owner != null) {
            this.ownerName = system.owner.name;
        }
    }
}
