/*
 * Steers a ship toward a named sector by jumping through intermediate waypoints. canRun scores
 * threats once per sector, charges the hyperdrive and, until the target is reached, picks a
 * waypoint and jumps to it when it is in range. With autoLock set and threats above shield power,
 * it jumps to a random adjacent cell instead. serialize fills in the current sector when no target
 * is set.
 */
package ship;

import java.awt.Point;

import tk.renvivex.spaceteamserver.GameConfig;

public class TargetSectorTask extends TargetedOrder {
	
	public String targetName;
	private Point target;
	/**
	 * -1 means the current sector has not been scored yet.
	 */
	private int threatScore = -1;
	public boolean autoLock;
	
	public TargetSectorTask() {
		this.aiType = AiType2.SECTOR_FINDER;
	}
	
	@Override
	public boolean canRun() {
		if (this.ship == null || this.ship.sector == null || !this.isDone()) return false;
		
		// Scores the sector lazily, once per waypoint; clearTarget resets the score to -1 after a
		// jump so the next sector gets scored.
		if (this.threatScore<0) this.threatScore = this.scoreThreats(this.ship.sector);
		
		if (!this.ship.teleporting && !this.isAtTarget()) {
			this.boostSpeed();
			this.pursueTarget();
		}
		return false;
	}
	
	private boolean isAtTarget() {
		// A missing or empty target counts as reached, which stops all movement.
		if (this.ship==null || this.ship.sector == null || this.targetName==null || this.targetName.isEmpty()) return true;
		
		Point target = GameConfig.findSector(this.targetName,  null, null, this.ship, this.ship.sector);
		if (target == null) return true;	//target sector cannot be resolved
		
		return this.ship.sector.sectorX == target.x && this.ship.sector.sectorY == target.y;
	}

	private void boostSpeed() {
		if (this.ship.hdPower < this.ship.maxHdPower) this.ship.addHdCharge(1);
	}

	private void pursueTarget() {
		if (this.ship == null) return;
		if (this.target!=null) {
			// A waypoint equal to the current sector is kept, and no jump is made.
			if (this.target.x!=this.ship.sector.sectorX || this.target.y!=this.ship.sector.sectorY) {
				if (this.ship.isInJumpRange(this.target.x, this.target.y)) {
					this.ship.startTeleport(this.target.x, this.target.y);
					// Clearing after the jump forces a new waypoint and a new threat score.
					this.clearTarget();	//reset target
				}
			}
		} else if (this.isOutmatched()) {	//pick new target
			this.target = ExplorerBehaviour.findRandomAdjacentCell(this.ship);
		} else if (this.ship.maxHdEnergy<=this.ship.hdEnergy) {
			// A safe path is computed only once the hyperdrive energy is full.
			this.target = GameConfig.findSafePath(this.ship, GameConfig.findSector(this.targetName,  null, null, this.ship, this.ship.sector));
		}
	}
	
	protected boolean isOutmatched() {
		// Compares the sector's threat score against shield power, but only when autoLock is on.
		return this.autoLock && this.threatScore > this.ship.shieldPower;
	}
	
	
	private void clearTarget() {
		this.target = null;
		this.threatScore = -1;
	}
	
	@Override
	public String serialize() {
		String s = super.serialize();
		// Side effect: an empty target is replaced by the current sector, e.g. sector 3,5 gives
		// "3:5", and it stays stored in the field.
		if (this.targetName==null || this.targetName.isEmpty()) {
			this.targetName = "";
			if (this.ship!=null && this.ship.sector!=null) this.targetName = this.ship.sector.sectorX+":"+this.ship.sector.sectorY;
		}
		return s + "TARGET="+this.targetName+";";
	}
	
	@Override
	public void setParameter(String key, String value) {
		if (key.equalsIgnoreCase("TARGET")) this.targetName = value;
		else super.setParameter(key, value);
	}
	
	@Override
	public void copyFields(ConditionalOrder bot) {
		super.copyFields(bot);
		((TargetSectorTask)bot).targetName = this.targetName;
	}
	
}
