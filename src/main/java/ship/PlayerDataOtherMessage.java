/*
 * An ExtendedUnit built from a player ship, with no fields of its own.
 */
package ship;

public class PlayerDataOtherMessage extends ExtendedUnit
{

	public PlayerDataOtherMessage()
	{
	}


	public PlayerDataOtherMessage(PlayerShip p)
	{
		super(p);
	}
}
