/*
 * Carries a cell position and a direction number, stored as given by the constructor.
 */
package ship;

public class PlayerMoveTcpMessage extends Message2
{
	public int x;
	public int y;
	public int direction;


	public PlayerMoveTcpMessage()
	{
	}


	public PlayerMoveTcpMessage(int x, int y, int direction)
	{
		this.x = x;
		this.y = y;
		this.direction = direction;
	}
}
