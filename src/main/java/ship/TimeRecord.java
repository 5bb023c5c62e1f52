/*
 * Three ints stored in the constructor's order: z first, then x and y.
 */
package ship;

public class TimeRecord extends Message2
{
	public int z;
	public int x;
	public int y;


	public TimeRecord()
	{
	}


	public TimeRecord(int z, int x, int y)
	{
		this.z = z;
		this.x = x;
		this.y = y;
	}
}
