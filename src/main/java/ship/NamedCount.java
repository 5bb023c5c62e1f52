/*
 * Carries a name and a count, stored as given.
 */
package ship;

public class NamedCount extends Message2
{
	public String name;
	public int count;


	public NamedCount()
	{
	}


	public NamedCount(String name, int count)
	{
		this.name = name;
		this.count = count;
	}
}
