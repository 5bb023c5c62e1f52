/*
 * Carries two strings, first and second, both set by callers.
 */
package ship;

public class PairMessage extends Message2
{
	public String first;
	public String second;


	public PairMessage()
	{
	}
}
