/*
 * Hazard that, on each trigger, ignites a random count of open cells, drawn from the hazard's
 * value range, on every ship not finished, outside a safe zone and not immune.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;

public class FireEffect extends SectorModule {
	
	public FireEffect() {
		this.type = HazardType.FIRE;
		initDuration();
		initValues();
	}

	@Override
	protected void apply() {
		if(game == null) {
			return;
		}
		for(int i = game.ships.size() - 1; i>=0; i--) {
			Ship s = game.ships.get(i);
			if(s.isFinished() || s.inSafeZone || s.hasHazardImmunity(type)) {
				continue;
			}
			int n = DataFiles.randomInt(minValue, maxValue);
			for(int j = 0; j<n; j++) {
				s.pickRandomOpenCell().ignite();
			}			
		}
	}
}
