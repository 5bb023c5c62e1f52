/*
 * Applies scripted changes to crew members: scrap, health, oxygen, position and weapon. execute
 * picks the affected crew, checks each one's conditions in its own sector, calls modifyMob on each
 * that passes, and records every touched sector under MODIFIED_LEVELS in the shared cache. Child
 * events run through super.execute only after at least one crewman was changed. setParameter fills
 * the fields beforehand and passes unknown keys to ScriptEvent.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.Vector2D;

public class ModifyMobAction extends ScriptEvent{


	public String giveScrap;
	public String takeScrap;
	public int giveHealth;
	public int takeHealth;
	public int giveAmmo;
	public int takeAmmo;
	public Vector2D position;
	public boolean randomPos;
	public String weapon;

	public ModifyMobAction() {
		type = EventType.MODIFY_MOB;
	}

	@Override
	public HashMap<String, Object> execute(Sector l, List<Ship> s,
			List<Crewman> lcs, HashMap<String, Object> cache) {
		HashSet<Sector> changedLevels = new HashSet<Sector>();
		List<Crewman> modded = new ArrayList<>();
		// An explicit crew list takes precedence; ships are only used when no crew is given.
		if (lcs != null && !lcs.isEmpty()) {
			for (Crewman cm : lcs) {
				if (conditionsMetFor(cm.world, null, cm)) {
					modifyMob(cm, cache);
					modded.add(cm);
					if (cm.world != null) {
						changedLevels.add(cm.world);
					}
				}
			}
		} else if (s != null && !s.isEmpty()) {
			// A set, so a crewman returned for more than one ship is modified only once.
			HashSet<Crewman> added = new HashSet<>();
			for (Ship sh : s) {
				if (sh.controller == null) continue;
				added.addAll(sh.controller.getEntitiesIn(sh));
			}
			for (Crewman addedCrew : added) {
				if (conditionsMetFor(addedCrew.world, null, addedCrew)) {
					modifyMob(addedCrew, cache);
					modded.add(addedCrew);
					if (addedCrew.world != null) {
						changedLevels.add(addedCrew.world);
					}
				}
			}
		}
		for (Sector changedLevel : changedLevels) {
			putValue(cache, "MODIFIED_LEVELS", changedLevel);
		}
		// Child events are skipped entirely when no crewman passed its conditions.
		if (!modded.isEmpty()) {
			super.execute(l, s, lcs, cache);
		}
		return cache;
	}

	private void modifyMob(Crewman m, final HashMap<String, Object> cache) {
		// Both amounts are resolved for this crewman, and only their difference is applied; for
		// example, values resolving to 10 and 3 raise money by 7.
		int gainedScrap = resolveInt(giveScrap, m, null, m.world, cache);
		int lostScrap = resolveInt(takeScrap, m, null, m.world, cache);
		m.money += (gainedScrap - lostScrap);
		m.addHealth(giveHealth);
		m.takeDamage(takeHealth);
		// The oxygen give and take values are added to oxygenLevel as a net amount.
		m.oxygenLevel += giveAmmo - takeAmmo;
		// A random position takes priority over a fixed pos.
		if(randomPos){
			m.position = DataFiles.randomPosition();
		} else {
			if (position != null) {
				// Each mob gets its own Vector2D, so moving one later does not move the configured
				// position or other mobs.
				m.position = new Vector2D(position.x, position.y);
			}
		}
		if (weapon != null) {
			m.setWeapon(weapon);
		}
	}

	@Override
	public void setParameter(String par, String val) {
		if (par.equalsIgnoreCase("give_scrap")) {
			giveScrap = val;
		} else if (par.equalsIgnoreCase("take_scrap")) {
			takeScrap = val;
		} else if (par.equalsIgnoreCase("give_health")) {
			giveHealth = Integer.parseInt(val);
		} else if (par.equalsIgnoreCase("take_health")) {
			takeHealth = Integer.parseInt(val);
		} else if (par.equalsIgnoreCase("give_oxygen")) {
			giveAmmo = Integer.parseInt(val);
		} else if (par.equalsIgnoreCase("take_oxygen")) {
			takeAmmo = Integer.parseInt(val);
		} else if (par.equalsIgnoreCase("random_pos")) {
			randomPos = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
		} else if (par.equalsIgnoreCase("pos")) {
			// Expects "x:y", for example "4.5:2" becomes (4.5, 2.0); any other number of parts
			// leaves position unchanged. A non-numeric part throws NumberFormatException.
			String[] coords = val.split(":");
			if (coords.length == 2) {
				position = new Vector2D(Double.parseDouble(coords[0]),
						Double.parseDouble(coords[1]));
			}
		} else if (par.equalsIgnoreCase("weapon")) {
			weapon = val;
		} else {
			super.setParameter(par, val);
		}
	}
}
