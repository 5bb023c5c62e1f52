package ship;

// The player's own state, sent only to that player
public class PlayerDataMessage extends ShipDetails
{

	public PlayerDataMessage()
	{
	}


	/**
	 * Adds no fields; everything is copied by the ShipDetails constructor.
	 */
	public PlayerDataMessage(PlayerShip p)
	{
		super(p);
	}
}
