package ship;

// A player's state as the other clients see it (base of ShipDetails and the PlayerData*Message classes)
public class ExtendedUnit extends UnitRecord
{
	public int money;
	public boolean aiEnabled;


	public ExtendedUnit()
	{
	}


	/**
	 * The UnitRecord fields are filled first, then money and the AI flag.
	 */
	public ExtendedUnit(PlayerShip p)
	{
		super(p);

		this.money = p.money;
		this.aiEnabled = p.aiEnabled;
	}
}
