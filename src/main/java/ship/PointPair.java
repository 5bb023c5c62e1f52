/*
 * Carries a point as two doubles, copied from a Vector2's x and y.
 */
package ship;

import tk.renvivex.spaceteamserver.Vector2;

public class PointPair extends Message2
{
	public double x;
	public double y;


	public PointPair()
	{
	}


	public PointPair(Vector2 p)
	{
		this.x = p.x;
		this.y = p.y;
	}
}
