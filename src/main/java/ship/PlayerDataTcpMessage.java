/*
 * An ExtendedUnit built from a player ship, with no fields of its own.
 */
package ship;

public class PlayerDataTcpMessage extends ExtendedUnit
{

	public PlayerDataTcpMessage()
	{
	}


	public PlayerDataTcpMessage(PlayerShip p)
	{
		super(p);
	}
}
