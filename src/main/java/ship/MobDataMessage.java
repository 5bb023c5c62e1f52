/*
 * A UnitRecord built from a crewman, with no fields of its own.
 */
package ship;

public class MobDataMessage extends UnitRecord
{

	public MobDataMessage()
	{
	}


	public MobDataMessage(Crewman2 m)
	{
		super(m);
	}
}
