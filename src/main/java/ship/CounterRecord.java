/*
 * Carries a ship name and a system's toSaveString() text; the two-argument constructor leaves
 * amount, level, index and enabled at their defaults.
 */
package ship;

public class CounterRecord extends Message2
{
	public int amount;
	public int level;
	public int index;
	public boolean enabled;
	public String systemData;
	public String shipName;


	public CounterRecord()
	{
	}


	public CounterRecord(Ship2 ship, ShipSystem2 system)
	{
		this.shipName = ship.shipName;
		this.systemData = system.toSaveString();
	}
}
