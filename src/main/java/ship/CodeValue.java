/*
 * Carries one text string, which stays null until a caller sets it.
 */
package ship;

public class CodeValue extends Message2
{
	public String text;


	public CodeValue()
	{
	}
}
