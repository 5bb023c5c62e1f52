/*
 * Carries a ship name, a system key and that system's getStateString() text, all copied by the
 * two-argument constructor.
 */
package ship;

public class ActionRecord extends Message2
{
	public String shipName;
	public String systemKey;
	public String systemData;


	public ActionRecord()
	{
	}


	public ActionRecord(Ship2 ship, ShipSystem2 system)
	{
		this.shipName = ship.shipName;
		this.systemKey = system.key;
		this.systemData = system.getStateString();
	}
}
