/*
 * Carries one int amount, which is zero until a caller sets it.
 */
package ship;

public class CountValue extends Message2
{
	public int amount;


	public CountValue()
	{
	}
}
