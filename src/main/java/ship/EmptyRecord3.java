/*
 * An empty message with no fields of its own, only its type.
 */
package ship;

public class EmptyRecord3 extends Message2
{
	public EmptyRecord3()
	{
	}
}
