/*
 * Message pairing a ship's name with a count.
 */
package ship;

public class ShipCountMessage
extends Message {
    public String shipName;
    public int amount;

    public ShipCountMessage() {
    }

    public ShipCountMessage(Ship ship, int amount) {
        this.shipName = ship.name;
        this.amount = amount;
    }
}
