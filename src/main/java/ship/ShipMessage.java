package ship;

public class ShipMessage extends Message {
	public String shipName;
	public String text;
	public String detail;
	
	public ShipMessage() {}

	public ShipMessage(Ship ship, String txt, String dt) {
		this.shipName = ship.name;
		this.text = txt;
		this.detail = dt;
	}
}
