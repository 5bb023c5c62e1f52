package ship;

import java.awt.Point;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.GameConfig;

/**
 * Follows a group leader. It picks one by group name, then shadows its teleports or heads for its
 * last known sector, which is kept in sectorFinder.targetName.
 */
public class ShipGuardTask extends TargetedOrder {

	public String groupName;
	public String groupId;
	
	private TargetSectorTask sectorFinder;
	
	public ShipGuardTask() {
		this.groupName = "";
		this.groupId = "";
		this.sectorFinder = new TargetSectorTask();
		this.aiType = AiType2.SHIP_GUARD;
	}
	
	@Override
	public void setGame(GameObject game) {
		super.setGame(game);
		// Forwarded so sectorFinder resolves sectors from this same ship.
		this.sectorFinder.setGame(game);
	}
	
	@Override
	public String serialize() {
		String s = super.serialize()+"GNAME="+this.groupName+";GID="+this.groupId+";";
		// LKL is written only once a last known sector exists.
		if (this.sectorFinder.targetName != null) s+="LKL="+this.sectorFinder.targetName+";";
		return s;
	}
	
	@Override
	public void setParameter(String key, String value) {
		if (key.equalsIgnoreCase("GNAME")) this.groupName = value;
		else if (key.equalsIgnoreCase("GID")) this.groupId = value;
		else if (key.equalsIgnoreCase("LKL")) this.sectorFinder.targetName = value;
		else super.setParameter(key, value);
	}
	
	@Override
	public boolean canRun() {
		if (this.ship == null || this.ship.sector == null || !this.isDone()) return false;
		
		// Its result is ignored; this behaviour always returns false after acting.
		super.canRun();
		this.acquireGroupTarget();
		
		return false;
	}
	
	private void acquireGroupTarget() {
		// An empty groupId means no leader has been chosen yet. Nothing here clears it once it is
		// set.
		if (this.groupId.isEmpty()) {
			List<Ship2> list = this.findShipsByName(GameConfig.resolveText(this.groupName,  null, null, this.ship, this.ship.sector));
			if (list!=null && !list.isEmpty()) {
				int index = 0;
				if (list.size()>1) index = new Random().nextInt(list.size());	//pick a random ship in the list
				this.groupId = (list.get(index).id);	//use its name as target ID
			}
		} else {
			Ship2 leader = this.findShipById(this.groupId);
			//if target ship is present, follow its teleports, otherwise approach its last known sector
			if (leader != null) {
				this.collectTargets(leader);
				// Joins only while the leader's teleportTimer is under half the delay (under 5 of
				// 10) and this ship isn't already heading to the same cell.
				if (leader.teleporting && leader.teleportTimer < GameConfig.getTeleportDelay()/2 && (!this.ship.teleporting || this.ship.teleportX!=leader.teleportX || this.ship.teleportY!=leader.teleportY)) {
					if (this.ship.isInJumpRange(leader.teleportX, leader.teleportY)) {	//group leader is teleporting within range of this bot, so teleport too.
						this.ship.startTeleport(leader.teleportX, leader.teleportY);
					} else { //group leader is teleporting out of range of this bot, so update sector finder to target
						// Stored as "x:y" so findSector can resolve it later.
						this.sectorFinder.targetName = leader.teleportX+":"+leader.teleportY;
					}
				}
			} else this.approachSector();	//approach the last known location
		}
	}

	/**
	 * Moves toward the last known sector of the group target.
	 */
	private void approachSector() {
		// Does nothing while teleporting or without a hyperdrive.
		if (this.ship.teleporting || !this.ship.hasHyperdrive) return;
		
		Point targetSector = GameConfig.findSector(this.sectorFinder.targetName,  null, null, this.ship, this.ship.sector);
		// An unresolvable or already reached sector triggers a search of the trails for a fresher
		// leader position.
		if (targetSector==null || (targetSector.x==this.ship.sector.sectorX&&targetSector.y==this.ship.sector.sectorY)) {	//location not found or already reached
			this.findLeaderPosition();
		} else {
			if (this.ship.isInJumpRange(targetSector.x, targetSector.y)) {
				this.ship.startTeleport(targetSector.x, targetSector.y);
			} else if (this.ship.hdEnergy < this.ship.maxHdEnergy) {
				if (this.ship.hdPower<this.ship.maxHdPower) this.ship.addHdCharge(1);
			} else {
				this.moveTowardSector();
				this.onPointReached(targetSector);
			}
		}
	}

	private void findLeaderPosition() {
		if (this.ship.sector==null) return;
		String leaderName = GameConfig.resolveText(this.groupName,  null, null, this.ship, this.ship.sector);
		// The first trail whose name matches case-insensitively wins; without a match the target
		// is unchanged.
		for (int i=0;i<this.ship.sector.trails.size();i++) {
			UnitSnapshot unit = this.ship.sector.trails.get(i);
			if (unit.name.equalsIgnoreCase(leaderName)) {
				this.sectorFinder.targetName = unit.target.x+":"+unit.target.y;
				return;
			}
		}
		//no leader found, leaving last know location as-is
	}

	private void moveTowardSector() {
		Point targetSector = GameConfig.findSector(this.sectorFinder.targetName,  null, null, this.ship, this.ship.sector);
		Point path = GameConfig.findSafePath(this.ship, targetSector);
		// A null path or one equal to the current sector means no step is taken.
		if (path!=null && (path.x!=this.ship.sector.sectorX || path.y!=this.ship.sector.sectorY)) { //safe path to targetSector found
			if (this.ship.isInJumpRange(path.x, path.y)) {
				this.ship.startTeleport(path.x, path.y);
			}
		}
	}
	
	private void onPointReached(Point targetSector) {
		
	}

	@Override
	public void copyFields(ConditionalOrder bot) {
		super.copyFields(bot);
		((ShipGuardTask)bot).groupName = this.groupName;
		((ShipGuardTask)bot).groupId = this.groupId;
		((ShipGuardTask)bot).sectorFinder.targetName = this.sectorFinder.targetName;
	}
	
}
