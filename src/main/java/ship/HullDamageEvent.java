/*
 * Damages the hull of each ship in the sector that is not destroyed, not in a safe zone and not
 * immune, by a random amount, and adds debris to the sector for that damage.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class HullDamageEvent extends TimedEvent {

	public HullDamageEvent() {
		type = HazardType2.HULL_DAMAGE;
		initInterval();
		initAmountRange();
	}

	@Override
	protected void execute() {
		if (sector == null) return;
		int hullDmg;
		Ship2 ship;
		for (int i = sector.ships.size() - 1; i >= 0; i--) {
			ship = sector.ships.get(i);
			if (ship.isDestroyed() || ship.safeZone
					|| ship.hasHazardImmunity(type)) continue;
			hullDmg = GameConfig.randomInt(minAmount, maxAmount);
			ship.damageHull(hullDmg);
			// One debris is created per damage point, so a hit of 3 adds 3 debris entries.
			for (int j = 0; j < hullDmg; j++) {
				Player2 debris = sector.createDebris(ship, 1, null);
				sector.addDebris(debris);
			}
		}
	}

}
