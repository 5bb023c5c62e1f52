/*
 * Ship and system names; handleSystemRecord selects the target by systemName.
 */
package ship;

public class SystemRecord extends Message2
{
	public String shipName;
	public String systemName;


	public SystemRecord()
	{
	}
}
