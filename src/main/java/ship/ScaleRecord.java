/*
 * Carries two strings and two float coordinates, stored unchanged by the four-argument
 * constructor.
 */
package ship;

public class ScaleRecord extends Message2
{
	public String first;
	public String second;
	public float x;
	public float y;


	public ScaleRecord()
	{
	}


	public ScaleRecord(String first, String second, float x, float y)
	{
		this.first = first;
		this.second = second;
		this.x = x;
		this.y = y;
	}
}
