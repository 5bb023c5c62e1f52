/*
 * Ship name, system name and amount, the arguments handleTimedRecord gives to addPowerToSystem.
 */
package ship;

public class TimedRecord extends Message2
{
	public String name;
	public String target;
	public int index;


	public TimedRecord()
	{
	}
}
