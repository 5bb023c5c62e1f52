/*
 * Moves an AI owner across a grid map along a list of cell coordinates. setPath stores the route
 * and fixes a final position in its last cell. Each canRun call either moves toward the current
 * target or, when there is none, turns the next path cell into the target: cell centres for
 * intermediate cells, and the pending position for the last. moveTowardTarget chooses horizontal
 * and vertical directions whose neighbouring cell may be entered and starts the owner moving. If a
 * move into another cell fails, it abandons the route and idles the owner.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public abstract class PathingBehavior extends AiRule
{
	protected Vector2 target;
	/**
	 * Final position inside the path's last cell, chosen once in setPath and used by stepAlongPath
	 * for the last step.
	 */
	private Vector2 pendingTarget;
	/**
	 * Grid coordinates still to visit, head first; the list is final, so it is cleared and
	 * refilled rather than replaced.
	 */
	private final ArrayList<Point> path = new ArrayList<Point>();
	
	public void clearTarget()
	{
		target = null;
	}
	
	public void setTarget(Vector2 v)
	{
		this.target = v;
	}

	/**
	 * Drops the route and pending target but keeps target, so canRun still moves toward a target
	 * already chosen.
	 */
	public void reset()
	{
		setPendingTarget(null);
		getPath().clear();
	}

	/**
	 * Clears old state first, so a null or empty path leaves nothing to do; otherwise the points
	 * are appended and, on the server, broadcast for an Npc owner.
	 */
	public void setPath(ArrayList<Point> p)
	{
		reset();
		clearTarget();
		
		if ((p != null) && (!p.isEmpty()))
		{
			Point dest = p.get(p.size() - 1);
			// Fixing the destination here means the broadcast and the final step use the same
			// point.
			setPendingTarget(owner.map.getTile(dest.x, dest.y).getRandomPosition());
			
			path.addAll(p);
			syncPath();
		}
	}
	
	private void syncPath()
	{
		if ((!GameConfig.isClient) && owner instanceof Npc)
			((Npc)owner).broadcastMove(path, pendingTarget);
	}
	
	/**
	 * Moving toward a target takes priority; only when no target exists is the next path cell
	 * turned into one, and that happens without moving in the same call.
	 */
	@Override
	public boolean canRun()
	{
		if ((owner == null) || (owner.currentTile == null))
		{
			return false;
		}
		
		if (this.target != null)
		{
			moveTowardTarget();
			return true;
		}
		else if (!this.getPath().isEmpty())
		{
			stepAlongPath();
			return true;
		}
		
		return false;
	}

	protected void stepAlongPath()
	{
		if (owner.map == null)
		{
			reset();
			return;
		}
		
		// canRun calls this only with a non-empty path.
		Point step = this.getPath().get(0);
		
		if (step != null)
		{
			// Example: with path [(3,4),(5,4)], one call targets the centre of (3,4) and removes
			// it; once that target is cleared, a later call finds one point left and targets the
			// pending position in (5,4).
			if (getPath().size() == 1)
			{
				if (getPendingTarget() == null)
					setTarget(owner.map.getTile(step.x, step.y).getRandomPosition());
				else
					setTarget(getPendingTarget());
			}
			else
			{	
				setTarget(owner.map.getTile(step.x, step.y).getCenter());
			}
		}
		
		// A null head point sets no target, and the whole route is then dropped instead of just
		// its head.
		if (this.target == null)
		{
			reset();
			return;
		}
		else
		{
			getPath().remove(0);
		}
	}
	
	protected void moveTowardTarget()
	{
		Cell current = null, other;
		
		if ((this.owner == null) || (this.owner.currentTile == null))
		{
			clearTarget();
			return;
		}
		
		current = owner.currentTile;
		
		// Manhattan distance; within one step the target counts as reached, e.g. 2 right and 1 up
		// at speed 4 gives 3, so it is cleared.
		double dist = Math.abs((target.x - owner.position.x)) + Math.abs((target.y - owner.position.y));
		double speed = owner.speed;
		
		if (dist < speed)
		{
			clearTarget();
			return;
		}
		
		boolean left = false, right = false, up = false, down = false;
		
		// An axis moves only when the target is more than one step away on it; the probe reaches a
		// step plus half the owner's size, testing the cell its leading edge would enter.
		if (owner.position.x - speed > target.x)
		{
			other = owner.map.getTileAt(owner.position.copy().offset(-(speed + owner.width / 2), 0));
			left = canStep(Direction2.LEFT, current, other);
		}
		else if (owner.position.x + speed < target.x)
		{
			other = owner.map.getTileAt(owner.position.copy().offset(speed + owner.width / 2, 0));
			right = canStep(Direction2.RIGHT, current, other);
		}
		
		if (owner.position.y - speed > target.y)
		{
			other = owner.map.getTileAt(owner.position.copy().offset(0, -(speed + (owner.height / 2))));
			down = canStep(Direction2.DOWN, current, other);
		}
		else if (owner.position.y + speed < target.y)
		{
			other = owner.map.getTileAt(owner.position.copy().offset(0, speed + owner.height / 2));
			up = canStep(Direction2.UP, current, other);
		}
		
		Cell targetCell = owner.map.getTileAt(target);
		
		// Only ask the owner to move between cells when the target lies in another cell
		boolean checkPath = (current.gridX != targetCell.gridX || current.gridY != targetCell.gridY);
		
		// With no allowed direction the target is dropped but the path kept, so the next canRun
		// takes the next cell.
		if ((!left) && (!right) && (!up) && (!down))
		{
			clearTarget();
		}
		else
		{
			// Halt current actions
			owner.stopWork();
		
			// Process left/right first
			boolean canContinue = true;
			
			if (left)
			{
				owner.startMovingLeft();
				
				if ((checkPath) && (!tryMove(Direction2.LEFT)))
					canContinue = false;
			}
			else if (right)
			{
				owner.startMovingRight();
				
				if ((checkPath) && (!tryMove(Direction2.RIGHT)))
					canContinue = false;
			}
			
			if (up)
			{
				owner.startMovingUp();
				
				if (checkPath)
					canContinue = tryMove(Direction2.UP);
			}
			else if (down)
			{
				owner.startMovingDown();
				
				if (checkPath)
					canContinue = tryMove(Direction2.DOWN);
			}

			// A failed move into another cell abandons both route and target and leaves the owner
			// idle.
			if (!canContinue)
			{
				reset();
				clearTarget();
				owner.stopWork();
				owner.setIdle();
			}
		}
	}

	protected boolean tryMove(Direction2 dir)
	{
		return owner.tryMove(dir, false);
	}
	
	// A step is allowed inside the same cell, across a non-connector edge,
	// or through an input edge the owner's crew may pass
	private boolean canStep(Direction2 dir, Cell current, Cell other)
	{
		if ((current.gridX == other.gridX) && (current.gridY == other.gridY))
		{
			return true;
		}
		else if (!current.isConnector(dir))
		{
			return true;
		}
		else if (current.isInput(dir) && 
				(current.isOpenFrom(dir) ||
				current.getOwner() == null ||
				current.getOwner().freeDoors ||
				(!current.getOwner().hasDoorControl) ||
				(current.getOwner().isCrewAllowed(owner.crewName))))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public void finish()
	{
		clearTarget();
		reset();
		// Unlike abort, this also marks the rule finished.
		this.finished = true;
	}

	public void setPendingTarget(Vector2 pendingTarget)
	{
		this.pendingTarget = pendingTarget;
	}

	public ArrayList<Point> getPath()
	{
		return path;
	}

	public Vector2 getTarget()
	{
		return target;
	}
	
	public Vector2 getPendingTarget()
	{
		return pendingTarget;
	}

	/**
	 * Drops route and target without marking the rule finished; an Npc owner then broadcasts its
	 * position.
	 */
	protected void abort()
	{
		reset();
		clearTarget();
		if (owner instanceof Npc)
			owner.broadcastPosition();
	}
}
