/*
 * A UnitRecord built from a crewman, with no fields of its own.
 */
package ship;

public class MobDataTcpMessage extends UnitRecord
{

	public MobDataTcpMessage()
	{
	}


	public MobDataTcpMessage(Crewman2 m)
	{
		super(m);
	}
}
