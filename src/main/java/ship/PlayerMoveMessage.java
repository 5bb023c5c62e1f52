/*
 * Carries a cell position and a direction number, stored as given by the constructor.
 */
package ship;

public class PlayerMoveMessage extends Message2
{
	public int x;
	public int y;
	public int direction;


	public PlayerMoveMessage()
	{
	}


	public PlayerMoveMessage(int x, int y, int direction)
	{
		this.x = x;
		this.y = y;
		this.direction = direction;
	}
}
