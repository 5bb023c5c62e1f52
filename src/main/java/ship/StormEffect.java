/*
 * Hazard that, on each trigger, drains stored energy and damages random systems on every ship not
 * finished, outside a safe zone and not immune, then kills each active crewman that has no tile or
 * stands on a tile that allows healing.
 */
package ship;

import java.util.ArrayList;
import java.util.Random;

import tk.renvivex.spaceteamserver.DataFiles;

public class StormEffect extends SectorModule {
	
	public StormEffect() {
		this.type = HazardType.STORM;
		initDuration();
		initValues();
	}

	@Override
	protected void apply() {
		if(game == null) {
			return;
		}
		int i = game.ships.size() - 1;
		Random r = new Random();
		for(i = i; i>=0; i--) {
			Ship s = game.ships.get(i);
			if(s.isFinished() || s.inSafeZone || s.hasHazardImmunity(type)) {
				continue;
			}
			s.drainStoredEnergy(DataFiles.randomInt(minValue, maxValue) / 100D);
			ArrayList<ShipSystem> all = s.getSystems();
			if(all.size() > 1) {
				// Picks 1 to size-1 systems, so five systems give 1 to 4.
				int x = r.nextInt(all.size() - 1) + 1;
				for(int j = 0; j < x; j++) {
					ShipSystem ss = s.pickRandomAvailableSystem();
					// The draw is a percentage: 25 gives pp 0.25 for drainEnergy and damage of a
					// quarter of maxHp, 20 for maxHp 80.
					double pp = DataFiles.randomInt(minValue, maxValue) / 100D;
					ss.drainEnergy(pp);
					ss.takeDamage((int)(ss.maxHp * pp));
				}
			}			
		}
		for(i = game.entities.crew.size() - 1; i>=0; i--) {
			Crewman s = game.entities.crew.get(i);
			if(s.isInactive()) {
				continue;
			}
			if(s.tile == null || s.tile.allowsHealing())
				s.kill();
		}
	}
}
