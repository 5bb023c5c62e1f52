/*
 * Carries a cell's x and y and a direction number, stored as given.
 */
package ship;

public class CellSide extends Message2
{
	public int x;
	public int y;
	public int direction;


	public CellSide()
	{
	}


	public CellSide(int x, int y, int direction)
	{
		this.x = x;
		this.y = y;
		this.direction = direction;
	}
}
