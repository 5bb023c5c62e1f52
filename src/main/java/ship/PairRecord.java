/*
 * Carries a ship name, a system key and that system's toConfigString() text, all copied by the
 * constructor.
 */
package ship;

public class PairRecord extends Message2
{
	public String shipName;
	public String systemKey;
	public String systemData;


	public PairRecord()
	{
	}


	public PairRecord(Ship2 ship, ShipSystem2 system)
	{
		this.shipName = ship.shipName;
		this.systemKey = system.key;
		this.systemData = system.toConfigString();
	}
}
