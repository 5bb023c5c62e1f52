package ship;

public class ShipPositionMessage
extends Message {
    public String name;
    public int x;
    public int y;

    public ShipPositionMessage() {
    }

    public ShipPositionMessage(Ship ship, int x, int y) {
        this.name = ship.name;
        this.x = x;
        this.y = y;
    }
}
