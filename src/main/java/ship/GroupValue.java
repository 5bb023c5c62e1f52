/*
 * Carries one text string, which stays null until a caller sets it.
 */
package ship;

public class GroupValue extends Message2
{
	public String text;


	public GroupValue()
	{
	}
}
