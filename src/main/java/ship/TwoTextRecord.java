/*
 * Two texts; handleTwoTextRecord renames the ship named first to second.
 */
package ship;

public class TwoTextRecord extends Message2
{
	public String first;
	public String second;


	public TwoTextRecord()
	{
	}
}
