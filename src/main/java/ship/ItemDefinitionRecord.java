/*
 * Copies a projectile's id, label, position, destination and speed into float fields for sending.
 */
package ship;

public class ItemDefinitionRecord extends Message2
{
	public String id;
	public String label;
	public float x;
	public float y;
	public float targetX;
	public float targetY;
	public float speed;


	public ItemDefinitionRecord()
	{
	}


	public ItemDefinitionRecord(ItemDefinition projectile)
	{
		this.id = projectile.id;
		this.label = projectile.label;
		this.x = (float) projectile.position.x;
		this.y = (float) projectile.position.y;
		// With no destination, targetX and targetY keep their default of 0.
		if (projectile.destination != null)
		{
			this.targetX = (float) projectile.destination.x;
			this.targetY = (float) projectile.destination.y;
		}
		this.speed = (float) projectile.speed;
	}
}
