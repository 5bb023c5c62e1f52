/*
 * Message2 holding only the shipName copied from a Ship2.
 */
package ship;

public class ShipName extends Message2 {
	public String name;
	
	public ShipName() {}

	public ShipName(Ship2 s) {
		name = s.shipName;
	}
}
