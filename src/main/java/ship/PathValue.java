/*
 * Carries one text string, set by the one-argument constructor.
 */
package ship;

public class PathValue extends Message2
{
	public String text;


	public PathValue()
	{
	}


	public PathValue(String text)
	{
		this.text = text;
	}
}
