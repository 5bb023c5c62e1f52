package ship;

/**
 * An NPC AI used to board ships that are not owned by the crewman's owner.
 * Ships neutral to the owner are only boarded when attack_unowned is set.
 */
public class NpcBoarder extends NavigatingNpc {

	private boolean attackUnowned;
	
	/**
	 * public constructor
	 */
	public NpcBoarder () {
		super();
		this.aiType = AiType.NPC_BOARDER;
	}
	
	/**
	 * Moves the crewman to the direction if possible, returns true
	 * @param direction
	 * @return
	 */
	@Override
	protected boolean tryMove (Direction direction) {
		return ship.move (direction, true);
	}
	/**
	 * Boards the ship the crewman is standing on.
	 * When the crewman is in a fight it stops its path; otherwise it
	 * heads for the ship's airlock if it has no destination yet.
	 * 
	 * @return true while there is something to do
	 */
	@Override
	public boolean isSatisfied () {
		
		// If the ship's level is null, or its tile is null, then its not
		// in a valid state to do much. Just return false.
		if (ship == null)
			return false;
		
		Sector level = ship.world;
		Tile shipTile = ship.tile;
		
		if (level == null || shipTile == null)
			return false;
		
		Ship planet = shipTile.getShip();
		
		// Skips ships owned by the crewman's owner and destroyed ships. Ships neutral to the owner
		// are skipped unless attack_unowned is set.
		if (planet == null || planet.isOwnedBy(ship.name) || (planet.isNeutralTo(ship.name) && !attackUnowned) || planet.destroyed)
			return false;
		
		if (finished)
			finished = false;
		
		// Crew are added as targets before the fight check, so they are claimed even while
		// fighting.
		this.claimPlanetShips (level, shipTile, planet);
		
		// In combat the path is dropped and true is returned, which keeps this behavior active.
		if (ship.isFighting() || ship.isAttacking() || ship.isBeingAttacked()) {
			this.sendPathToShip ();
			
			if (!this.getPath().isEmpty ())
				this.abortPath ();
			
			return true;
		}

		/*
		 * If the super's is satisfied method returns false, then the behavior
		 * has no destination, so move to the airlock.
		 */
		if (!super.isSatisfied())
			this.queueBoardingMove (level, planet);
		
		// A pending target counts as work even with an empty path.
		boolean hasPath = !this.getPath ().isEmpty () || this.target != null;
		
		if (hasPath)
			ship.aiActive = true;
		else
			ship.aiActive = false;
		
		return hasPath;
		
	}
	
	/**
	 * Marks the AI as active and, if the weapon is ready and the
	 * crewman can act, stops the AI and clears its orders
	 */
	private void sendPathToShip () {
		
		ship.aiActive = true;
		
		// Orders are cleared only when the weapon is ready and the crewman can act. Otherwise the
		// AI just stays active.
		if (ship.weapon.isReady() && ship.canAct()) {
			ship.stopAi ();
			ship.clearOrders ();
		}
		
	}
	
	/**
	 * Moves toward the airlock on the destination ship
	 * @param level
	 * @param enemyShip destination ship
	 */
	private void queueBoardingMove (Sector level, Ship enemyShip) {
		
		if (enemyShip == null || level == null)
			return;
		
		//Create move for the airlock
		final ShipSystem airlockSys = enemyShip.getAirlock ();
		
		if (airlockSys != null) {
			Tile t = level.getTile (enemyShip.getSystemLocation (airlockSys, false));
			
			if (t != null) {
				final PathRequest pr = new PathRequest (true, level, ship, ship.tile, t, null, false);
				
				this.followPath (pr.findPath());
			}
		}
		
	}
	
	/**
	 * Adds the crewmen listed by the ship as targets, and takes the
	 * tile's system if it is not destroyed
	 * @param sector
	 * @param tile
	 * @param entity
	 */
	private void claimPlanetShips (Sector sector, Tile tile, Ship entity) {
		
		Crewman p;
		
		// Names are tried as players first, then as mobs. Names matching neither are skipped.
		for (String k : entity.crewNames) {
			
			p = sector.findPlayerByName(k);
			
			if (p == null)
				p = sector.findMob (k);
			
			if (p != null)
				this.ship.addTarget (p.id);
			
		}
		
		// A destroyed system is not taken, and currentSystem keeps its previous value.
		if (tile.system != null && !tile.system.destroyed) {
			ship.currentSystem = tile.system;
		}
		
	}
	
	/**
	 * Sets parameters
	 * @param field
	 * @param data
	 */
	@Override
	public void setParameter (String field, String data) {
		
		if (field.equalsIgnoreCase ("attack_unowned")) {
			this.attackUnowned = ("1".equalsIgnoreCase(data) || "true".equalsIgnoreCase(data));
		}else {
			super.setParameter (field, data);
		}
		
	}
	
	/**
	 * Copies information into another NpcBoarder
	 * @param o
	 */
	@Override
	public void copyInto (NpcBehavior o) {
		
		super.copyInto (o);
		
		((NpcBoarder)o).attackUnowned = this.attackUnowned;
		
	}
	
	/**
	 * Returns this as a string
	 * @return
	 */
	@Override
	public String serialize () {
		
		final String baseString = super.serialize ();
		
		// The flag is written only when set. When the field is absent it stays at its default of
		// false.
		return baseString + (this.attackUnowned ? "attack_unowned=1;" : "") ;
		
	}
	

	
}
