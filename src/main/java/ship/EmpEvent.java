/*
 * Queues energy charges on a random number of active systems of each ship in the sector that is
 * not destroyed, not in a safe zone and not immune to this hazard.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.GameConfig;

public class EmpEvent extends TimedEvent {

	public EmpEvent() {
		type = HazardType2.EMP;
		initInterval();
		initAmountRange();
	}

	@Override
	protected void execute() {
		if (sector == null) return;
		int chargesQty;
		Ship2 ship;
		Random random = new Random();
		for (int i = sector.ships.size() - 1; i >= 0; i--) {
			ship = sector.ships.get(i);
			if (ship.isDestroyed() || ship.safeZone
					|| ship.hasHazardImmunity(type)) continue;
			List<ShipSystem2> systems = ship.systems;
			if (systems.size() > 1) {
				// nextInt yields 0 to size-1, so a ship with three systems gets 0, 1 or 2 charges,
				// and a ship with one system gets none.
				chargesQty = random.nextInt(systems.size());
				for (int j = 0; j < chargesQty; j++) {
					ShipSystem2 system = ship.getRandomActiveSystem();
					if (system == null) break;
					system.queueCharge(GameConfig.randomInt(minAmount, maxAmount));
				}
			}
		}
	}

}
