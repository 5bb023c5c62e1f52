/*
 * Carries one text string, which stays null until a caller sets it.
 */
package ship;

public class JoinValue extends Message2
{
	public String text;


	public JoinValue()
	{
	}
}
