/*
 * A Message2 that pairs a ship's name with an amount.
 */
package ship;

public class ShipAmountRecord extends Message2 {

	public String shipName;
	public int amount;
	
	public ShipAmountRecord() {;}
	
	public ShipAmountRecord(Ship2 ship, int amount) {
		this.shipName = ship.shipName;
		this.amount = amount;
	}
	
}
