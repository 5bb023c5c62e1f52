package ship;

import java.util.ArrayList;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

/**
 * An NPC AI used to claim ships.
 * 
 * The AI paths to the ship's piloting system. While it stands on a working,
 * unlocked piloting system it counts up, and once the system's claim time has
 * passed the ship is given to the AI's owner. Guards on the ship block the claim.
 */
public class NpcClaimer extends NavigatingNpc {

	private int claimCounter;
	
	/**
	 * public constructor
	 */
	public NpcClaimer () {
		super();
		this.aiType = AiType.NPC_CLAIMER;
	}
	
	/**
	 * Moves toward the ship's pilot on the nav path. When on top of the pilot,
	 * will claim the ship once enough time has passed
	 */
	@Override
	public boolean isSatisfied () {
				
		//If the ship's level is null, or its tile is null, then its not
		//in a valid state to do much. Just return false. 
		if (ship == null) return false;
		
		Sector level = ship.world;
		Tile shipTile = ship.tile;
		
		if (level == null || shipTile == null) return false;
		
		// This local shadows the field: ship is the ship underfoot, and this.ship is the crewman.
		Ship ship = shipTile.getShip();
		
		if (ship == null || ship.destroyed) return false;
		
		// A finished run drops its target and path so a fresh route to the pilot is planned.
		if (finished) {
			this.clearTarget ();
			this.clearPath ();
			finished = false;
		}
		
		/*
		 * Guards on the ship prevent the claim
		 */
		if (!level.getGuardsOn(ship).isEmpty ())
			return false;
		
		ShipSystem piloting = shipTile.system;
		
		// Every condition must hold. Any failure falls to the else branch, which resets the claim
		// count.
		if (piloting != null 
				&& piloting instanceof PilotingSystem
				&& !piloting.disabled
				&& !piloting.destroyed
				&& !piloting.isOccupied () 
				&& this.ship.canAct ()
				&& !((PilotingSystem)piloting).locked) {
			
			/*
			 * Standing on a working, unlocked piloting system:
			 * work toward claiming the ship.
			 */
			this.ship.beginClaim ();
			// Orders are cleared on every frame spent on the system, so the crewman stays in
			// place.
			this.ship.clearOrders ();
			
			resetOwnership (level, ship, piloting);
			
			this.ship.aiActive = true;
	    	
			return true;
						
		}else {
			
			// Leaving or losing the system restarts the claim from zero.
			claimCounter = 0;
			
			/*
			 * If the super's is satisfied method returns false, then
			 * the behavior has no destination, so move to the pilot
			 */
			if (!super.isSatisfied ())
				this.queuePilotMove (level, ship);
			
			return !this.getPath ().isEmpty ();
			
		}
		
	}
	
	/**
	 * Counts up until the piloting system's claim time has passed, then
	 * gives the ship to this crewman's owner and resets its behaviors
	 * @param sector
	 * @param ship2
	 * @param piloting
	 */
	private void resetOwnership (Sector sector, Ship ship2, ShipSystem piloting) {
		
		// Frames needed are claimTime * tickRate * 60. For example, claimTime 2 and tickRate 20
		// give 2400 calls before the transfer.
		if (claimCounter < piloting.claimTime * DataFiles.tickRate * 60) {
			claimCounter ++;
			return;
		}
		
		List <Crewman> movedCrewmen = sector.getCrewmenOn (ship2);
		
		//Collect the owners of the crewmen aboard that are kept as owners
		ArrayList <String> currentOwners = new ArrayList <> ();
		
		for (Crewman n : movedCrewmen) {
			// Hostility is checked against the old owners, so this must run before clearOwners.
			if (!ship2.isHostileTo (n.name))
				currentOwners.add (n.name);
		}

		ship2.clearOwners ();
		
		for (String s : currentOwners)
			ship2.addOwner (s);
			
		//And create the new owner
		ship2.addOwner (ship.name);
		// This fixed owner is added last and made primary, so the claimer's owner is a co-owner
		// and not the primary one.
		ship2.addOwner ("PIR@TE_#WNER&%");
		ship2.setPrimaryOwner ("PIR@TE_#WNER&%");
		// Old behaviors go before the defaults are added, so only these four remain.
		ship2.clearBehaviors ();
		
		//Give the ship its default behaviors
		ship2.addBehavior (DataFiles.defaultBehavior (AiType.LIFE_SUPPORT));
		ship2.addBehavior (DataFiles.defaultBehavior (AiType.EXPLORER));
		ship2.addBehavior (DataFiles.defaultBehavior (AiType.SENTRY));
		ship2.addBehavior (DataFiles.defaultBehavior (AiType.EVADER));
		
	}
	
	/**
	 * Queues the move to the ship's pilot
	 * @param level
	 * @param enemyShip
	 */
	private void queuePilotMove (Sector level, Ship enemyShip) {
		
		//Create move for the pilot
		ShipSystem pilotingSys = enemyShip.getSystem (ModuleKind.PILOTING);

		// instanceof also rejects a null system. Disabled or locked pilots are never pathed to.
		if (!(pilotingSys instanceof PilotingSystem)
				|| ((PilotingSystem)pilotingSys).disabled
				|| ((PilotingSystem)pilotingSys).locked) return;
		
		if (pilotingSys != null) {
			Tile t = level.getTile (enemyShip.getSystemLocation (pilotingSys, false));
			
			if (t != null) {
				final PathRequest pr = new PathRequest (level, ship, ship.tile, t, null, false);				
				this.followPath (pr.findPath());
			}
		}
		
	}
	
}
