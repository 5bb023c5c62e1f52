/*
 * Names a ship and a system, and the ship the system is installed on.
 */
package ship;

public class SystemNameRecord extends Message2 {
	
	public String shipName;
	public String systemName;
	public String ownerName;
	
	public SystemNameRecord() {;}
	
	public SystemNameRecord(Ship2 ship, ShipSystem2 system) {
		this.shipName = ship.shipName;
		this.systemName = system.name;
		// ownerName stays null when the system is not installed on a ship.
		if (system.ship != null) this.ownerName = system.ship.shipName;
	}
}
