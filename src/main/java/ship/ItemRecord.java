/*
 * A Message2 naming a ship, a deployable type, a slot and a direction.
 */
package ship;

public class ItemRecord extends Message2 {
	
	public String shipName;
	public String typeName;
	public int slot;
	public int value;
	
	public ItemRecord() {;}
	
	public ItemRecord(Ship2 ship, DeployableType type, int slot, Direction2 value) {
		this.shipName = ship.shipName;
		// Stores the enum constant's name and, below, the direction's index rather than the
		// objects.
		this.typeName = type.name();
		this.slot = slot;
		this.value = value.index;
	}
}
