package ship;

import tk.renvivex.spaceteamserver.AiBehavior2;
import tk.renvivex.spaceteamserver.DataFiles;

/**
 * Base class of the NPC behaviors run by crewmen
 */
public abstract class NpcBehavior extends AiBehavior2 {
		
	/**
	 * The crewman running this behavior
	 */
	public Crewman ship;
	
	/**
	 * Sets host, only crewmen are accepted
	 * @param frameContext
	 */
	@Override
	public void setHost (FrameContext frameContext) {
		
		// Hosts that are not crewmen are ignored entirely, so neither the base host nor ship
		// changes.
		if (!(frameContext instanceof Crewman)) return;
		
		super.setHost (frameContext);		
		ship = (Crewman) frameContext;
		
	}
		
	/**
	 * Creates a new behavior of the same type and copies this one into it
	 * @return
	 */
	public NpcBehavior aiIdParam () {
	
		// The copy is built from this behavior's aiType, so subclasses carry their own fields over
		// by overriding copyInto.
		NpcBehavior copy = DataFiles.newBehavior (this.aiType);
		copyInto (copy);

		return copy;
		
	}
	
	/**
	 * Copy information into aiBehavior
	 * @param o
	 */
	public void copyInto (NpcBehavior o) {
				
		o.aiId = this.aiId;
		o.anyCondition = this.anyCondition;
		// Conditions are appended, so the copy's list ends up holding the same Condition objects
		// as this one.
		o.conditions.addAll (conditions);
		
	}
	
	/**
	 * Loads name=value parameters into the ai class
	 * @param pieces
	 */
	public void loadParams (String [] pieces) {
		
		for (String str : pieces) {
			// Pieces without "=" are skipped. Splitting at the last "=" means "a=b=c" gives name
			// "a=b" and value "c".
			if (str.contains("="))
				this.setParameter (str.substring(0, str.lastIndexOf("=")), str.substring (str.lastIndexOf ("=")+1));
		}		
		
	}
	
	/**
	 * Sets a parameter from the data files
	 * @param name
	 * @param value
	 */
	@Override
	public void setParameter (String name, String value) {
		if (name.equalsIgnoreCase ("any_condition"))
			anyCondition = ("1".equalsIgnoreCase (value) || "true".equalsIgnoreCase (value));
		else
			super.setParameter (name, value);
		
	}
	
	/**
	 * Evaluates conditions, returns true if the behavior can be run this frame
	 */
	@Override
	public boolean canRun () {
		
		for (Condition c : conditions) {
			
			// With anyCondition the first met condition decides true. Without it the first unmet
			// condition decides false.
			if (c.isMet (ship.world, null, ship)) {
				if (anyCondition)
					return true;
			}else {
				if (!anyCondition)
					return false;
			}
			
		}
		
		// An empty condition list runs only when anyCondition is false. With anyCondition true it
		// never runs.
		return !anyCondition;
		
	}
	
	/**
	 * Finds the nearest ship belonging to this crewman's owner
	 * @return the nearest ship, or null if none
	 */
	public Ship findNearestPlanet () {
		
		double distance = 0, distance2;
		Ship closestTo = null, p = null;
		
		if (ship == null || ship.world == null) return null;
		
		for (Ship planet : ship.world.getShipsOf (ship.name)) {
			p = planet;
			// Uses Manhattan distance: a ship 3 right and 4 down is 7 away.
			distance2 = Math.abs (p.position.x - ship.position.x) + Math.abs (p.position.y - ship.position.y);
			// On equal distances the first ship returned by getShipsOf is kept.
			if (closestTo == null || distance2 < distance) {
				closestTo = p;
				distance = distance2;
			}
		}

		return closestTo;
		
	}
	
}
