/*
 * Captures a ship's name, owner, hull type, position, a target point and a level as ';'-separated
 * text, and reads that text back. serializeWithOwner writes the owner and then the seven fields of
 * serialize, giving the FIELD_COUNT fields that load expects in that order.
 */
package ship;

import java.awt.Point;

import tk.renvivex.spaceteamserver.GameConfig;

/**
 * Serialized representation of a ship or entity for synchronization.
 */
public class UnitSnapshot {
    public String name;
    public String ownerName;
    public ObjectType type;
    public Point target;
    public Point location;
    public int level;
    /**
     * Matches load's indexes 0 to 7: owner, name, location x and y, target x and y, type and
     * level.
     */
    public static final int FIELD_COUNT = 8;

    public UnitSnapshot() {
    }

    public UnitSnapshot(Ship2 ship, Point target) {
        this.name = ship.shipName;
        this.ownerName = ship.ownerName;
        this.type = ship.hullType;
        // The position is cut to whole numbers, and the level comes from the ship's maxHdPower.
        this.location = new Point((int) ship.position.x, (int) ship.position.y);
        this.target = target;
        this.level = ship.maxHdPower;
    }

    public String serialize() {
        return name + ";" + location.x + ";" + location.y + ";" + target.x + ";" + target.y + ";" + type + ";" + level + ";";
    }

    public String serializeWithOwner() {
        return ownerName + ";" + serialize();
    }

    /**
     * Expects the split output of serializeWithOwner; plain serialize output has no owner field,
     * which shifts every other field.
     */
    public void load(String[] sp) {
        ownerName = sp[0];
        name = sp[1];
        location = new Point(Integer.parseInt(sp[2]), Integer.parseInt(sp[3]));
        target = new Point(Integer.parseInt(sp[4]), Integer.parseInt(sp[5]));
        type = GameConfig.parseShipClass(sp[6]);
        level = Integer.parseInt(sp[7]);
    }
}
