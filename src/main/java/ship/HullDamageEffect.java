/*
 * Hazard that, on each trigger, damages every ship not finished, outside a safe zone and not
 * immune by a random amount, and adds matching cargo debris.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;

public class HullDamageEffect extends SectorModule {
	
	public HullDamageEffect() {
		this.type = HazardType.HULL_DAMAGE;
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
			int dd = DataFiles.randomInt(minValue, maxValue);
			s.damage(dd);
			// Debris count equals damage: a draw of 3 calls damage(3) and adds three debris.
			for(int j=0; j<dd; j++) {
				Debris d = game.createCargoDebris(s, 1, null);
				game.entities.addDebris(d);
			}
		}
	}
}
