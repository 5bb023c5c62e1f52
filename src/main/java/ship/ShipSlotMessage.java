package ship;

public class ShipSlotMessage
extends Message {
    public String name;
    public int slot;
    public int direction;

    public ShipSlotMessage() {
    }

    public ShipSlotMessage(Ship ship, int slot, Direction dir) {
        this.name = ship.name;
        this.slot = slot;
        this.direction = dir.index;
    }
}
