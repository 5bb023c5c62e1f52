/*
 * An empty message with no fields of its own, only its type.
 */
package ship;

public class EmptyRecord5 extends Message2
{
	public EmptyRecord5()
	{
	}
}
