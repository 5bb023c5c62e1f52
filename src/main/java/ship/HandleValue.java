/*
 * Carries one text string, which stays null until a caller sets it.
 */
package ship;

public class HandleValue extends Message2
{
	public String text;


	public HandleValue()
	{
	}
}
