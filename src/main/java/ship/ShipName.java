package ship;

public class ShipName extends Message {
	public String name;
	
	public ShipName() {}

	public ShipName(Ship s) {
		name = s.name;
	}
}
