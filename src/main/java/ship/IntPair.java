/*
 * Carries two ints, first and second, both set by callers.
 */
package ship;

public class IntPair extends Message2
{
	public int first;
	public int second;


	public IntPair()
	{
	}
}
