/*
 * An empty message with no fields of its own, only its type.
 */
package ship;

public class EmptyRecord4 extends Message2
{
	public EmptyRecord4()
	{
	}
}
