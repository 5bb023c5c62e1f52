/*
 * Hazard that, on each trigger, adds charge buffers to random systems of every ship that is not
 * finished, outside a safe zone and not immune to EMP.
 */
package ship;

import java.util.ArrayList;
import java.util.Random;

import tk.renvivex.spaceteamserver.DataFiles;

public class EmpEffect extends SectorModule {
	
	public EmpEffect() {
		this.type = HazardType.EMP;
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
			ArrayList<ShipSystem> all = s.getSystems();
			// Ships with fewer than two systems are skipped; otherwise 0 to size-1 picks are made,
			// so four systems give 0 to 3 buffers.
			if(all.size() > 1) {
				int x = r.nextInt(all.size());
				for(int j = 0; j < x; j++) {
					ShipSystem ss = s.pickRandomAvailableSystem();
					ss.addChargeBuffer(DataFiles.randomInt(minValue, maxValue));
				}
			}			
		}
	}
}
