/*
 * An ExtendedUnit built from a player ship, with no fields of its own.
 */
package ship;

public class PlayerDataOtherMessage2 extends ExtendedUnit
{

	public PlayerDataOtherMessage2()
	{
	}


	public PlayerDataOtherMessage2(PlayerShip p)
	{
		super(p);
	}
}
