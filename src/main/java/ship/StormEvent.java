/*
 * Reads the hazard amount range as percentages. Each ship that is not destroyed, not in a safe
 * zone and not immune loses that share of stored energy, then some of its systems are hit. Crewmen
 * in the sector may be killed afterwards.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.GameConfig;

/**
 * Drains energy from ships and a random number of their systems, damages those
 * systems and lets crew regenerate.
 */
public class StormEvent extends TimedEvent {

	public StormEvent() {
		type = HazardType2.STORM;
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
			ship.drainStoredEnergy(GameConfig.randomInt(minAmount, maxAmount) / 100d);
			List<ShipSystem2> systems = ship.systems;
			if (systems.size() > 1) {
				// This gives 1 to size-1 charges, so a four-system ship gets 1 to 3.
				chargesQty = random.nextInt(systems.size() - 1) + 1;
				for (int j = 0; j < chargesQty; j++) {
					ShipSystem2 system = ship.getRandomActiveSystem();
					if (system == null) break;
					double hullPercentage = GameConfig.randomInt(minAmount, maxAmount) / 100d;
					system.drainEnergy(hullPercentage);
					// A draw of 25 gives 0.25, so a system with maxHp 30 takes 7 damage after
					// truncation.
					system.takeDamage((int) (system.maxHp * hullPercentage));
				}
			}
		}
		Crewman2 cm;
		List<Crewman2> crewmen = new ArrayList<>(sector.entities.meteors);
		crewmen.addAll(sector.entities.enemies);
		for (int i = crewmen.size() - 1; i >= 0; i--) {
			cm = crewmen.get(i);
			// Meteors and enemies are pooled; an active one is killed unless its tile lacks enough
			// energy.
			if (cm.isInactive() || cm.currentTile != null
					&& !cm.currentTile.hasEnoughEnergy()) continue;
			cm.kill();
		}
	}

}
