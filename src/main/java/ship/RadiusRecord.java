package ship;

// A ship projectile hit its target for 'damage'
public class RadiusRecord extends Message2
{
	public String id;
	public float x;
	public float y;
	public int damage;


	public RadiusRecord()
	{
	}


	/**
	 * Position is taken at construction, as of the hit, and narrowed to float.
	 */
	public RadiusRecord(ItemDefinition projectile, int damage)
	{
		this.id = projectile.id;
		this.x = (float) projectile.position.x;
		this.y = (float) projectile.position.y;
		this.damage = damage;
	}
}
