/*
 * Carries one text string, which stays null until a caller sets it.
 */
package ship;

public class FormatValue extends Message2
{
	public String text;


	public FormatValue()
	{
	}
}
