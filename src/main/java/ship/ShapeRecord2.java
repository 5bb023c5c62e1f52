/*
 * Copies a projectile's position, rank, name, grid cell and speed into flat fields, narrowing the
 * doubles to float. Without a location, tileX and tileY stay 0.
 */
package ship;

// Snapshot of a crewman's projectile (ShipTemplate2)
public class ShapeRecord2 extends Message2
{
	public float x;
	public float y;
	public int level;
	public String spriteName;
	public int tileX;
	public int tileY;
	public float rate;


	public ShapeRecord2()
	{
	}


	public ShapeRecord2(ShipTemplate2 projectile)
	{
		this.x = (float) projectile.position.x;
		this.y = (float) projectile.position.y;
		this.level = projectile.rank;
		this.spriteName = projectile.name;
		if (projectile.location != null)
		{
			this.tileX = projectile.location.gridX;
			this.tileY = projectile.location.gridY;
		}
		this.rate = (float) projectile.speed;
	}
}
