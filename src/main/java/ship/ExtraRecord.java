/*
 * An empty message with no fields of its own, only its type.
 */
package ship;

public class ExtraRecord extends Message2
{
	public ExtraRecord()
	{
	}
}
