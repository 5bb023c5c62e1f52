/*
 * An empty message with no fields of its own, only its type.
 */
package ship;

public class EmptyRecord2 extends Message2
{
	public EmptyRecord2()
	{
	}
}
