/*
 * Builds up a text digest of projectiles; data starts empty, so isEmpty reports true until the
 * first append.
 */
package ship;

public class DigestBuilder extends Message2
{
	public String data = "";


	public DigestBuilder()
	{
	}


	// Adds a moving ship projectile: id;x;y;% (GameWorld.updateProjectiles)
	public void append(ItemDefinition projectile)
	{
		// The int cast truncates toward zero, e.g. x 12.9 becomes 12 and -0.5 becomes 0.
		this.data += projectile.id + ";" + (int) projectile.position.x + ";" + (int) projectile.position.y + ";%";
	}


	public boolean isEmpty()
	{
		return this.data.isEmpty();
	}
}
