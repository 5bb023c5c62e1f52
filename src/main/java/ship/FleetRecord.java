/*
 * An empty message with no fields of its own, only its type.
 */
package ship;

public class FleetRecord extends Message2
{
	public FleetRecord()
	{
	}
}
