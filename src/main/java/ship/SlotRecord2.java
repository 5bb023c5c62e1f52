/*
 * Ship name, slot and direction index; handleSlotRecord2 passes them to the sector's launchDrones.
 */
package ship;

public class SlotRecord2 extends Message2
{
	public String name;
	public int slot;
	public int direction;


	public SlotRecord2()
	{
	}
}
