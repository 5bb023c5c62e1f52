/*
 * Pathing for a PlayerShip owner that refreshes the ship when a target clears and stops its
 * actions on reset.
 */
package ship;

public class SystemBoundBehavior extends PathingBehavior
{
	private PlayerShip ship;
	
	@Override
	public void setGame(GameObject g)
	{
		super.setGame(g);
		
		if (g instanceof PlayerShip)
			ship = (PlayerShip) g;
	}
	
	@Override
	public void clearTarget()
	{
		ship.refreshIfIdle();
		super.clearTarget();
	}

	@Override
	public void reset()
	{
		ship.stopActions();
		super.reset();
	}
}
