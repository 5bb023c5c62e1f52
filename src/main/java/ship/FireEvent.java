/*
 * For each ship in the sector that is not destroyed, not in a safe zone and not immune, starts a
 * cooldown on a number of randomly picked cells.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class FireEvent extends TimedEvent {

	public FireEvent() {
		type = HazardType2.FIRE;
		initInterval();
		initAmountRange();
	}

	@Override
	protected void execute() {
		if (sector == null) return;
		int firesQty;
		Ship2 ship;
		for (int i = sector.ships.size() - 1; i >= 0; i--) {
			ship = sector.ships.get(i);
			if (ship.isDestroyed() || ship.safeZone
					|| ship.hasHazardImmunity(type)) continue;
			// The count is drawn per ship, so ships in one pass can get different counts.
			firesQty = GameConfig.randomInt(minAmount, maxAmount);
			for (int j = 0; j < firesQty; j++) {
				ship.getRandomCell().startCooldown();
			}
		}
	}

}
