/*
 * One text field; handleTextValue sets the player's spawn station on the ship underfoot.
 */
package ship;

public class TextValue extends Message2
{
	public String text;


	public TextValue()
	{
	}
}
