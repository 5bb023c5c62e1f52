/*
 * A flat copy of a projectile's label, speed, range, cooldown and oneShot flag, with speed cast to
 * float so it can lose precision.
 */
package ship;

// A ship projectile model (answer to GroupValue)
public class DescriptorValue extends Message2
{
	public String label;
	public float speed;
	public int range;
	public int cooldown;
	public boolean oneShot;


	public DescriptorValue()
	{
	}


	public DescriptorValue(ItemDefinition projectile)
	{
		this.label = projectile.label;
		this.speed = (float) projectile.speed;
		this.range = projectile.range;
		this.cooldown = projectile.cooldown;
		this.oneShot = projectile.oneShot;
	}
}
