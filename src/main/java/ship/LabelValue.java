/*
 * Carries one text string, which stays null until a caller sets it.
 */
package ship;

public class LabelValue extends Message2
{
	public String text;


	public LabelValue()
	{
	}
}
