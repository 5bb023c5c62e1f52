package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

/**
 * An NPC AI used to defend ships owned by its owner against boarders.
 */
public class NpcDefender extends NavigatingNpc {

	/**
	 * The crewman this defender is targeting
	 */
	public Crewman target2;

        /**
         * A target stays selectable while at most this many other defenders hold it. With two
         * others it is skipped.
         */
        private static final int MAX_DEFENDERS = 1;
	
	/**
	 * public constructor
	 */
	public NpcDefender () {
		super();
		this.aiType = AiType.NPC_DEFENDER;
	}
		
	/**
	 * Defends the ship: attacks a target in line of sight, otherwise
	 * follows its path, optionally chasing the current target
	 */
	@Override
	public boolean isSatisfied () {
		
		//If the ship's level is null, or its tile is null, then its not
		//in a valid state to do much. Just return false. 
		if (ship == null || ship.tile == null || ship.tile.getShip() == null)
			return false;
		
		Sector level = ship.world;
		Tile shipTile = ship.tile;
		
		if (level == null || shipTile == null)
			return false;
		
		// A ship not owned by the crewman's owner is not defended.
		Ship planet = ship.tile.getShip();
		
		if (planet == null) 
			planet = this.findNearestPlanet ();
		else if (!planet.isOwnedBy (this.ship.name))
			return false;
		
		if (planet == null)
			return false;
		else if (planet.destroyed) 
			return false;
		
		if (finished) {
			finished = false;
		}
		
		// Targets are refreshed before selection so selectTarget sees current boarders.
		assignDefendTargets (level, planet);
		
		/*
		 * Attack when the weapon is ready or the target is still in range,
		 * a target is in line of sight and the crewman can act
		 */
		if ((ship.weapon.isReady () || !isTargetOutOfRange (level))
						&& selectTarget (level, planet) && this.ship.canAct()) {


			// Stopping the AI and clearing orders keeps the crewman in place to attack rather than
			// walk.
			ship.stopAi();
			ship.clearOrders ();
			ship.aiActive = true;
			
	    	if (!this.getPath().isEmpty())
	    		this.abortPath();
			
			return true;
		
		}else if (target2 != null && DataFiles.defendersChaseTargets ()) { 
			// Chasing happens only when no attack is possible this frame and the data files allow
			// it.
			this.moveTowardTarget (level);		
		}		
		
		// Waypoints are pruned before super.isSatisfied so navigation never steps onto tiles that
		// became unwalkable.
		this.pruneWaypoints (level);
		
		final boolean satisfied = super.isSatisfied ();
		
		if (satisfied) {
			ship.aiActive = true;
		}else {
			ship.aiActive = false;
		}
		
		return satisfied;
		
	}
	
	/**
	 * Remove all waypoints that are on a tile that is no longer moveable
	 */
	private void pruneWaypoints (Sector level) {
		
		if (this.getPath () != null && !this.getPath ().isEmpty ()) {
			
			Point pt;
			
			// Iterating backward keeps remove(k) from shifting entries that have not been visited
			// yet.
			for (int k = this.getPath().size() - 1; k >= 0; k --) {
				pt = (Point) this.getPath().get (k);
				
				if (!level.tileAt (pt.x, pt.y).isWalkable ())
					this.getPath ().remove (k);
				
			}
			
		}
		
		/*
		 * With no waypoints left, abort if the target's tile
		 * is missing or not walkable.
		 */
		if ((this.getPath () == null || this.getPath ().isEmpty ())
				&& this.getTarget () != null) {
			Tile tile = level.getTile (this.getTarget ());
			if (tile == null || !tile.isWalkable ())
				this.abortPath ();
		}
		
	}
	
	/**
	 * Tests if the target is out of range
	 * 
	 * @return true if there is a target and it is out of range
	 */
	private boolean isTargetOutOfRange (Sector level) {
		// Without a target this is false, so with no target an attack needs a ready weapon.
		return this.target2 != null && !DataFiles.isInRange (level, this.ship.position, target2.position, false);
	}
	
	
	/**
	 * Paths toward the target: to the last waypoint of the target's own path
	 * if it has one, otherwise to the target's tile
	 */
	private void moveTowardTarget (Sector level) {
		
		NavigatingNpc ai = null;
		
		//Path to the player's target
		if (target2 instanceof Player)
			ai = ((Player)target2).inventory;
		else if (target2 instanceof Mob && target2.activeBehavior instanceof NavigatingNpc)
			ai = (NavigatingNpc)target2.activeBehavior;
		
		Tile localTarget = null;

		// Heading for the target's last waypoint intercepts where it is going rather than where it
		// stands.
		if (ai != null && ai.getPath () != null && !ai.getPath ().isEmpty ()) {
			final Point last = (Point) ai.getPath ().get (ai.getPath ().size () - 1);
			
			localTarget = level.tileAt (last.x, last.y);
		} else
			localTarget = target2.tile;
		
		if (localTarget != null) {
			followPath (new PathRequest (level, ship, ship.tile, localTarget, null, false).findPath ());
		}
		
	}
	
	/**
	 * Selects the closest target on a walkable tile, and returns true
	 * if any target is within aiming range and in line of sight
	 */
	private boolean selectTarget (Sector sector, Ship planet) {
				
		// The copy keeps this loop independent of changes to ship.targets.
		List <String> targets = new ArrayList <> ();
		targets.addAll (this.ship.targets);
		
		Crewman crewman;
		double d, closestDist = -1;
		
		// target2 is reset each call and stays null when no candidate qualifies.
		target2 = null;
		
		// For example, a weapon range of 3 gives 144. The test below is a square box of that
		// half-width, not a circle.
		double aimingRange = 48 * this.ship.weapon.range;
		
		//Test for the closest crewman's distance
		for (String key : targets) {
			
			// Each key is looked up as a player id first, then as a mob.
			crewman = sector.findPlayerById (key);

			if (crewman == null)
				crewman = sector.findMob (key);
			
			if (crewman == null || crewman.isDead ())
				continue;
			
			d = DataFiles.distance (this.ship.position, crewman.position);
			
			// The early return below stops the scan, so target2 is the closest of the targets
			// visited so far. It need not be the one in range.
			if (crewman.tile != null
					&& crewman.tile.isWalkable ()
					&& (closestDist < 0 || d < closestDist) 
					&& this.isDefendedByOne (crewman, sector.getGuardsOn (planet)))
			{
				closestDist = d;
				target2 = crewman;
			}
	
			/*
			 * A target within aiming range and in line of sight
			 * can be attacked
			 */

			if (Math.abs (this.ship.position.x - crewman.position.x) < aimingRange
					&& Math.abs (this.ship.position.y - crewman.position.y) < aimingRange) {
					if (DataFiles.hasLineOfSight (sector, this.ship.position, crewman.position)) {
					return true;
					
				}
				
			}
			
		}
		
		return false;
		
	}
	
	/**
	 * Drops targets that are no longer on the ship or are owned by its owner,
	 * then adds the boarders on the ship as targets
	 * @param sector
	 * @param planet
	 */
	private void assignDefendTargets (Sector sector, Ship planet) {
		
		//Prune invalid targets
		HashSet <String> targets = new HashSet <> ();
		
		// Iterating a copy lets ship.targets.remove run without a ConcurrentModificationException.
		targets.addAll (this.ship.targets);
				
		Crewman crewman;
		
		for (String key : targets) {
			crewman = sector.findPlayerById (key);
			
			if (crewman == null)
				crewman = sector.findMob (key);
			
			// A target is kept if it stands on a walkable tile of this ship and is not an owner.
			// Keys that resolve to no crewman are kept too.
			if (crewman == null
					|| (crewman.tile != null && crewman.tile.isWalkable () && crewman.tile.getShip () == planet
					&& !planet.isOwnedBy (crewman.name)))
				continue;
			
			this.ship.targets.remove (key);
			
		}
				
		// Only crew with a boarder behavior become new targets.
		List <Crewman> newTargets = filterBoarders (sector.getCrewmenOn (planet), planet);
				
		//Add targets as necessary
		for (final Crewman p : newTargets) {
			if (!p.isDead())
				this.ship.addTarget (p.id);
		}
				
	}
	
	/**
	 * Returns the crewmen on walkable tiles, not neutral to the ship,
	 * that have a boarder behavior
	 * @param targets
	 * @param planet
	 * @return
	 */
	private List <Crewman> filterBoarders (List <Crewman> targets, Ship planet) {
		
		final List <Crewman> validTargets = new ArrayList <> ();
				
		for (Crewman n : targets) {

			if (n.tile == null || !n.tile.isWalkable ()) continue;			
			if (planet.isNeutralTo (n.name)) continue;		
			if (n.getBehaviors (AiType.NPC_BOARDER).isEmpty()) continue;
						
			validTargets.add (n);
		
		}
		
		return validTargets;
		
	}
	
	/**
	 * Returns false if more than one other NPC defender already targets
	 * the given crewman
	 * @param target
	 * @param alliedUnits
	 * @return
	 */
	private boolean isDefendedByOne (Crewman target, List <Crewman> alliedUnits) {

		int count = 0;

		for (final Crewman alliedUnit : alliedUnits) {

			// Skips this crewman, dead units and non-mobs.
			if (alliedUnit == this.ship || alliedUnit.isDead() || !(alliedUnit instanceof Mob)) continue;

			for (NpcBehavior ai : alliedUnit.getBehaviors (AiType.NPC_DEFENDER)) {
			
				if (!(ai instanceof NpcDefender)) continue;
				
				final NpcDefender defender = (NpcDefender) ai;

                // Compared by reference, so only the same Crewman instance counts.
                if (defender.target2 != target) continue;

                count ++;

                if (count > MAX_DEFENDERS) return false;

			}
	
		}
		
		return true;
		
	}
	
}
