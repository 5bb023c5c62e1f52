/*
 * Carries no fields; the message type is all it conveys.
 */
package ship;

public class ZoneRecord extends Message2
{
	public ZoneRecord()
	{
	}
}
