/*
 * An empty message with no fields of its own, only its type.
 */
package ship;

public class MarkerRecord extends Message2
{
	public MarkerRecord()
	{
	}
}
