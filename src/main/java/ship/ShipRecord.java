/*
 * Holds a ship's name, label, hull class, hyperdrive level and two points as semicolon-separated
 * text; encodeWithLabel writes the label first, giving FIELD_COUNT fields that decode reads back
 * in the same order.
 */
package ship;

import java.awt.Point;
import tk.renvivex.spaceteamserver.DataFiles;

/**
 * Serializable summary of a ship and its position.
 */

public class ShipRecord {
	public Point position;
	public String id;
	public String label;
	public ShipClass kind;
	public int level;
	public Point origin;

	public static final int FIELD_COUNT = 8;

	public ShipRecord() {

	}

	public ShipRecord(Ship ship, Point position) {
		id = ship.name;
		label = ship.label;
		kind = ship.hullClass;
		// The ship's position is truncated to whole numbers for the record.
		origin = new Point((int) ship.position.x, (int) ship.position.y);
		this.position = position;
		// level stores the ship's maximum hyperdrive charge.
		level = ship.maxHyperdriveCharge;

	}

	public String encode() {
		return id + ";" + origin.x + ";" + origin.y + ";" + position.x + ";" + position.y + ";" + kind + ";" + level + ";";
	}

	public String encodeWithLabel() {
		return label + ";" + encode();
	}

	public void decode(String[] fields) {

		label = fields[0];
		id = fields[1];
		origin = new Point(Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
		position = new Point(Integer.parseInt(fields[4]), Integer.parseInt(fields[5]));
		kind = DataFiles.parseShipClass(fields[6]);
		level = Integer.parseInt(fields[7]);
	}
}
