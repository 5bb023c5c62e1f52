package ship;

public class ShipLabel extends Message {
	public String name;
	public String code;
	
	public ShipLabel() {}

	public ShipLabel(Ship ship) {
		name = ship.name;
		code = ship.weaponsOrder;
	}
}
