/*
 * Carries one int index, which is zero until a caller sets it.
 */
package ship;

public class IndexValue extends Message2
{
	public int index;


	public IndexValue()
	{
	}
}
