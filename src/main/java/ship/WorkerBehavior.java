/*
 * Keeps an NPC working at ship systems. canRun drives a cycle each tick: follow a path to a system
 * of one of the configured types, then spend workTime ticks there using it, then pick another
 * active system and path to it. workTimer counts the ticks spent working. setParameter and
 * serialize read and write the SYSTEMS and WORK_TIME settings, with WORK_TIME in whole seconds.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;

import tk.renvivex.spaceteamserver.GameConfig;

public class WorkerBehavior extends PathingBehavior
{
	/**
	 * Stored in ticks; the default is 20 seconds, and parameters and serialize use seconds.
	 */
	private int workTime = 20 * GameConfig.ticksPerSecond;
	private int workTimer;
	private ArrayList<SystemType> systems = new ArrayList<SystemType>();
	
	public ShipSystem2 targetCell;
	
	public WorkerBehavior()
	{
		aiType = AiType2.NPC_WORKER;
	}
	
	@Override
	public boolean canRun()
	{
		// Does nothing while owner.aiEnabled is set; every branch that runs clears it again.
		if (owner == null || owner.aiEnabled)
			return false;
		
		Sector3 map = owner.map;
		Cell current = owner.currentTile;
		
		if (map == null || current == null)
			return false;
		
		// The worker stays still in a cell whose ship does not count it as crew or owner.
		if (current.getOwner() != null && !current.getOwner().isCrewOrOwner(owner.crewName))
			return false;
		
		if (finished)
			finished = false;
		
		// A route ending outside a ship that admits this crew is abandoned before any movement.
		if (getPath() != null && !getPath().isEmpty())
		{
			Point endPoint = getPath().get(getPath().size() - 1);
			
			Cell dest = map.getTile(endPoint.x, endPoint.y);
			
			if (dest == null || dest.getOwner() == null || !dest.getOwner().isCrewAllowed(owner.crewName))
			{
				abort();
			}
		}
		
		if (super.canRun())
		{
			owner.aiEnabled = false;
			return true;
		}
		else if (workTimer < workTime)
		{
			// Below workTime, the owner uses the system only if its category is one of this
			// worker's types, otherwise stands idle; either way the tick counts.
			if (current.ship == null || !systems.contains(current.ship.category))
			{
				owner.stopWork();
				owner.setIdle();
			}
			else if (owner.state != MobState.USING_SYSTEM)
			{
				owner.stopWork();
				owner.startUsingSystem();
			}
			
			workTimer++;
			owner.aiEnabled = false;
			return true;
		}
		
		// After workTime ticks without movement (e.g. 20 × ticksPerSecond for WORK_TIME=20), the
		// timer restarts and a new system is sought.
		workTimer = 0;
		owner.stopWork();
		return pathToWork();
	}
	
	private boolean pathToWork()
	{
		// Clearing first means the final getPath().isEmpty() check reflects only the new route.
		reset();
		
		if (owner == null)
			return false;
		
		Sector3 map = owner.map;
		Cell current = owner.currentTile;
		
		if (map == null || current == null)
			return false;
		
		// Find a ship the crew may work on
		Ship2 targetShip = owner.currentTile.getOwner();
		// Uses the current cell's ship if it admits this crew, otherwise whatever findNearestBody
		// returns.
		if (targetShip == null || !targetShip.isCrewAllowed(owner.crewName))
			targetShip = findNearestBody();
		
		if (targetShip == null)
			return false;
		
		ShipSystem2 cell = targetShip.getRandomActiveOfTypes(systems);
		
		Cell targetRoom = null;
		
		// Get the system's position and path to it
		Cell target = map.getTileAt(targetShip.getSystemWorldPosition(cell, false));
		
		if (target != null)
		{
			PathTask task = new PathTask(map, owner, current, target, target.getRandomPosition(), false);
			
			// A null result leaves the path empty, so pathToWork returns false and targetCell
			// keeps its old value.
			ArrayList<Point> path = task.computePath();
			
			if (path != null)
			{
				setPath(path);
				targetCell = (ShipSystem2) cell;
			}
		}
		
		return !getPath().isEmpty();
	}
	

	@Override
	public void copyTo(AiRule rule)
	{
		// Systems are appended to the copy's list rather than replacing it; workTime is copied in
		// ticks.
		super.copyTo(rule);
		
		((WorkerBehavior)rule).systems.addAll(systems);
		((WorkerBehavior)rule).workTime = workTime;
	}
	
	@Override
	public String serialize()
	{
		// Example: systems A and B with a 20-second work time append "SYSTEMS=A:B:;WORK_TIME=20;"
		// after the parent's text.
		return super.serialize() +
				"SYSTEMS=" + systemNames() + ";" +
				"WORK_TIME=" + getWorkTime() + ";";
	}
	
	private int getWorkTime()
	{
		return workTime / GameConfig.ticksPerSecond;
	}

	private String systemNames()
	{
		String result = "";
		
		for (SystemType st : systems)
		{
			result = result + st.name() + ":";
		}
		
		return result;
	}

	@Override
	public void setParameter(String name, String valString)
	{
		// Empty segments, such as after a trailing colon, are skipped and unknown names dropped,
		// so serialize's output reads back; systems are appended, not replaced.
		if (name.equalsIgnoreCase("SYSTEMS"))
		{
			String[] results = valString.split(":");
			
			for (String sysName : results)
			{
				if (sysName.trim().isEmpty())
					continue;
				
				SystemType sys = GameConfig.parseSystemType(sysName);
				
				if (sys != null)
					addSystem(sys);
			}
		}
		else if (name.equalsIgnoreCase("WORK_TIME"))
		{
			// Seconds become ticks; a non-integer throws NumberFormatException.
			workTime = (GameConfig.ticksPerSecond * Integer.parseInt(valString));
		}
		else
		{
			super.setParameter(name, valString);
		}
	}

	private void addSystem(SystemType sys)
	{
		if (this.systems == null)
			systems = new ArrayList<SystemType>();
		systems.add(sys);
	}

	@Override
	public void finish()
	{
		super.finish();
		
		// Restarting the timer at half a second of ticks, not zero, shortens the next work stint
		// by that much.
		workTimer = GameConfig.ticksPerSecond / 2;
	}
}
