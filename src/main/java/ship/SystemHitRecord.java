/*
 * Records an amount for a named system, with both the acting ship and the ship the system is
 * installed on.
 */
package ship;

public class SystemHitRecord extends Message2 {

	public String shipName;
	public String systemName;
	public String ownerName;	//ship system is installed on
	public int amount;
	
	public SystemHitRecord() {;}
	
	public SystemHitRecord(Ship2 ship, int amount, ShipSystem2 system) {
		this.systemName = system.name;
		this.shipName = ship.shipName;
		this.amount = amount;
		// ownerName stays null when the system is not installed on a ship.
		if (system.ship != null) this.ownerName = system.ship.shipName;
	}
	
}
