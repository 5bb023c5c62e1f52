package ship;

// The flags a player has collected
public class SetSummary extends Message2
{
	public String flags;


	public SetSummary()
	{
	}


	public SetSummary(PlayerShip p)
	{
		// Each flag ends with ';', e.g. "a;b;". A player without flags gives an empty string.
		this.flags = "";
		for (String s : p.flags)
		{
			this.flags += s + ";";
		}
	}
}
