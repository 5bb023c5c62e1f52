/*
 * Message2 copying a Ship2's shipName into name and its weaponOrder into code.
 */
package ship;

public class ShipLabel extends Message2 {
	public String name;
	public String code;
	
	public ShipLabel() {}

	public ShipLabel(Ship2 ship) {
		name = ship.shipName;
		code = ship.weaponOrder;
	}
}
