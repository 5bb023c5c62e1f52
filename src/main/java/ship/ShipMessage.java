/*
 * Message2 pairing a Ship2's shipName with a text and a detail string.
 */
package ship;

public class ShipMessage extends Message2 {
	public String shipName;
	public String text;
	public String detail;
	
	public ShipMessage() {}

	public ShipMessage(Ship2 ship, String txt, String dt) {
		this.shipName = ship.shipName;
		this.text = txt;
		this.detail = dt;
	}
}
