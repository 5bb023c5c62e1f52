/*
 * Message pairing a ship's name with an amount.
 */
package ship;

public class ShipAmountMessage
extends Message {
    public String shipName;
    public int amount;

    public ShipAmountMessage() {
    }

    public ShipAmountMessage(Ship ship, int amount) {
        this.shipName = ship.name;
        this.amount = amount;
    }
}
