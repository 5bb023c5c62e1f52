/*
 * Carries an x and y position and a boolean flag, stored as given.
 */
package ship;

public class PointFlagMessage extends Message2
{
	public int x;
	public int y;
	public boolean flag;


	public PointFlagMessage()
	{
	}


	public PointFlagMessage(int x, int y, boolean flag)
	{
		this.x = x;
		this.y = y;
		this.flag = flag;
	}
}
