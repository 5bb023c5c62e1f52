/*
 * A ShipSnapshot whose message field holds the ship's systems string.
 */
package ship;

public class DockedShipRecord extends ShipSnapshot {

	public DockedShipRecord() {;}
	
	public DockedShipRecord(Ship2 ship) {
		super(ship);
		this.message = ship.getSystemsString();
	}
	
}
