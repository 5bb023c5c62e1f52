/*
 * Carries one text string, which stays null until a caller sets it.
 */
package ship;

public class IconValue extends Message2
{
	public String text;


	public IconValue()
	{
	}
}
