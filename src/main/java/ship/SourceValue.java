/*
 * One text field; handleSourceValue removes the player's target of that name.
 */
package ship;

public class SourceValue extends Message2
{
	public String text;


	public SourceValue()
	{
	}
}
