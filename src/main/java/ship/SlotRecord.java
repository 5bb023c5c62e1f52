/*
 * Names the ship by shipName and stores the slot and the direction's index.
 */
package ship;

public class SlotRecord extends Message2
{
	public String name;
	public int slot;
	public int direction;


	public SlotRecord()
	{
	}


	public SlotRecord(Ship2 ship, int slot, Direction2 dir)
	{
		this.name = ship.shipName;
		this.slot = slot;
		this.direction = dir.index;
	}
}
