/*
 * An empty message with no fields of its own, only its type.
 */
package ship;

public class DeltaRecord extends Message2
{
	public DeltaRecord()
	{
	}
}
