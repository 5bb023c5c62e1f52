/*
 * A Message2 that pairs a ship's name with a count.
 */
package ship;

public class ShipCountRecord extends Message2 {

	public String shipName;
	public int count;
	
	public ShipCountRecord() {;}
	
	public ShipCountRecord(Ship2 ship, int count) {
		this.shipName = ship.shipName;
		this.count = count;
	}
	
}
