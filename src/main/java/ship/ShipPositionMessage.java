/*
 * Message holding a ship's name and an x, y position.
 */
package ship;

public class ShipPositionMessage
extends Message2 {
    public String name;
    public int x;
    public int y;

    public ShipPositionMessage() {
    }

    public ShipPositionMessage(Ship2 ship, int x, int y) {
        this.name = ship.shipName;
        this.x = x;
        this.y = y;
    }
}
