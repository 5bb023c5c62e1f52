/*
 * Message naming a ship, an ammo type, an amount and a direction.
 */
package ship;

public class ShipAmmoMessage
extends Message {
    public String shipName;
    public int amount;
    public String ammoName;
    public int direction;

    public ShipAmmoMessage() {
    }

    public ShipAmmoMessage(Ship ship, AmmoType ammo, int amount, Direction dir) {
        this.shipName = ship.name;
        // The ammo type and direction are stored as the enum's name and the direction's index
        // rather than as object references.
        this.ammoName = ammo.name();
        this.amount = amount;
        this.direction = dir.index;
    }
}
