/*
 * Base for periodic sector hazards: tick counts down, warns ships once at warningTime, then runs
 * the subclass's execute and sends an end notice. Subclasses must set type before initInterval and
 * initAmountRange, because both look up config by type.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public abstract class TimedEvent {

	public HazardType2 type;
	public Sector3 sector;
	public int interval;
	public int countdown;
	protected int minAmount;
	protected int maxAmount;
	protected final int warningTime = GameConfig.ticksPerSecond * 10;

	protected void initInterval() {
		interval = GameConfig.getHazardInterval(type);
		countdown = interval;
	}

	protected void initAmountRange() {
		minAmount = GameConfig.getHazardMin(type);
		maxAmount = GameConfig.getHazardMax(type);
	}

	public void tick() {
		if (countdown > 0) {
			countdown--;
			if (countdown == warningTime) {
				notifyShips(true);
			}
		} else {
			// execute runs on the tick after countdown reaches 0, so with interval 3 it fires
			// every fourth tick; the warning is sent only when interval exceeds warningTime.
			countdown = interval;
			execute();
			notifyShips(false);
		}
	}

	private void notifyShips(boolean warning) {
		if (sector == null) return;
		PlayerShip ship;
		for (int i = sector.entities.enemies.size() - 1; i >= 0; i--) {
			ship = sector.entities.enemies.get(i);
			if (ship.isInactive()) continue;
			if (ship.isWallReachable()) {
				GameConfig.network.sendToggle(ship, type, warning);
			}
		}
	}

	protected abstract void execute();
}
