package ship;

// A ship projectile missed its target and flies on
public class ShapeRecord3 extends Message2
{
	public String id;
	public float x;
	public float y;


	public ShapeRecord3()
	{
	}


	public ShapeRecord3(ItemDefinition projectile)
	{
		// Only the id and the position, narrowed to float, are sent; nothing else of the
		// projectile.
		this.id = projectile.id;
		this.x = (float) projectile.position.x;
		this.y = (float) projectile.position.y;
	}
}
