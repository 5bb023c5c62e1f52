/*
 * Carries one string, built from a Player2's serializeBrief() when constructed from one.
 */
package ship;

public class NameValue extends Message2
{
	public String text;


	public NameValue()
	{
	}


	public NameValue(Player2 debris)
	{
		this.text = debris.serializeBrief();
	}
}
