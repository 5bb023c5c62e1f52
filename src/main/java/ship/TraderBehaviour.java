/*
 * Trader variant of the explorer behaviour. Each poll while done, it turns on the free door,
 * oxygen and medical flags and charges repair systems. Once no threat is near and all consumables
 * are full, it waits repairInterval ticks and then calls moveToTarget. The moveToTargetPoint
 * override marks setup done and refills consumables, which ends the waiting.
 */
package ship;

import java.util.List;
import tk.renvivex.spaceteamserver.GameConfig;

public class TraderBehaviour extends ExplorerBehaviour {
	protected boolean setupDone;
	/**
	 * With ticksPerSecond 20 this is 1200 ticks.
	 */
	private int repairInterval = 60 * GameConfig.ticksPerSecond;
	private int repairTicks;

	public TraderBehaviour() {
		aiType = AiType2.TRADER;
	}

	@Override
	public boolean canRun() {
		if (ship != null && isDone()) {
			enableTradeFlags();
			// keep systems repaired
			repairModules();
			if (!setupDone && noThreatsNearby() && allModulesReady()) {
				// repairTicks advances only on polls where all three conditions hold.
				if (repairTicks >= repairInterval) {
					repairTicks = 0;
					moveToTarget();
				} else {
					repairTicks++;
				}
			}
		}
		return false;
	}

	private void repairModules() {
		if (ship == null) {
			return;
		}
		List<ShipSystem2> repairModules = ship.getSystemsOfType(SystemType.REPAIR);
		for (ShipSystem2 module : repairModules) {
			if (module.charge < module.maxCharge) {
				module.charge++;
			}
		}
	}

	private boolean noThreatsNearby() {
		if (ship.sector == null) {
			return true;
		}
		List<Crewman2> entities = ship.sector.getEntitiesIn(ship);
		for (int i = entities.size() - 1; i >= 0; i--) {
			Crewman2 c = entities.get(i);
			// Crew or owner entities count as a threat only while they have dialogue, and other
			// PlayerShip entities only while a wall is reachable; a ship with no sector is never
			// threatened.
			if (ship.isCrewOrOwner(c.crewName)) {
				if (c.hasDialogue()) {
					return false;
				}
			} else if (c instanceof PlayerShip){
				if (((PlayerShip) c).isWallReachable()) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	protected void moveToTargetPoint() {
		super.moveToTargetPoint();
		// Set after the move, so canRun stops counting for good.
		setupDone = true;
		rechargeModules();
	}

	protected void rechargeModules() {
		for (ShipSystem2 module : ship.systems) {
			if (module instanceof ConsumableItem) {
				((ConsumableItem) module).refill();
			}
		}
	}

	protected boolean allModulesReady() {
		for (ShipSystem2 module : ship.systems) {
			if (module instanceof ConsumableItem) {
				if (!((ConsumableItem) module).isFull()) {
					return false;
				}
			}
		}
		return true;
	}

	protected void enableTradeFlags() {
		if (ship == null) {
			return;
		}
		if (!ship.freeDoors) {
			ship.freeDoors = true;
		}
		if (!ship.freeO2) {
			ship.freeO2 = true;
		}
		if (!ship.freeMed) {
			ship.freeMed = true;
		}
	}
	
}
