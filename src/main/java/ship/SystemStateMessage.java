package ship;

public class SystemStateMessage
extends Message {
    public int amount;
    public int level;
    public int index;
    public boolean enabled;
    public String systemData;
    public String shipName;

    public SystemStateMessage() {
    }

    public SystemStateMessage(Ship ship, ShipSystem system) {
        this.shipName = ship.name;
        this.systemData = system.toSaveString();
    }
}
