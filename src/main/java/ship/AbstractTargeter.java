/*
 * Abstract ship order that keeps one target ship, stored as a ship id in the order's name, and
 * drives the host ship's weapons at it. Each canRun poll either fires or picks a new target,
 * depending on whether the subclass's isValidTarget rejects the current target. Only ships that
 * isValidTarget rejects become candidates, and firing happens while the current target is
 * rejected. Two name sets record remembered and ignored names; scoreThreats reads the remembered
 * set.
 */
package ship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import tk.renvivex.spaceteamserver.Vector2;

public abstract class AbstractTargeter extends ConditionalOrder {
	/**
	 * Filled by the remember methods and read by isKnown and scoreThreats.
	 */
	public HashSet<String> knownNames;
	/**
	 * Filled by the ignore methods and read only through isIgnoredName in this class.
	 */
	public HashSet<String> excludedNames;

	/**
	 * Both sets are created here, so the add and contains calls never meet a null set.
	 */
	public AbstractTargeter() {
		createKnownNames();
		createExcludedNames();
	}

	private void createKnownNames() {
		knownNames = new HashSet<String>();
	}

	private void createExcludedNames() {
		excludedNames = new HashSet<String>();
	}

	@Override
	public boolean canRun() {
		// Every path returns false, so this order never reports that it can run and does its work
		// as a side effect of the poll.
		if (ship == null) {
			return false;
		}
		// check if task has no target and pick new one
		if (!hasTargetName() || !hasTarget()) {
			// Covers both an empty name and a stored id whose ship is no longer found in the
			// sector.
			pickNewTarget();
		} else if (!isValidTarget(findTarget())) {
			// fire on target
			fireWeapons();
		} else {
			// pick a new target
			pickNewTarget();
		}
		return false;
	}

	protected boolean hasTarget() {
		return (findTarget() != null);
	}

	/**
	 * Looks the stored name up as a ship id in the host ship's sector, so it needs ship.sector to
	 * be set.
	 */
	public Ship2 findTarget() {
		return findShipById(getName());
	}

	public Ship2 findShipById(String id) {
		return ship.sector.getShipById(id);
	}

	public List<Ship2> findShipsByName(String name) {
		return ship.sector.getShipsByName(name);
	}

	protected boolean hasTargetName() {
		return getName() != null && !getName().isEmpty();
	}

	public void rememberShip(Ship2 ship) {
		rememberName(ship.id);
	}

	/**
	 * Records crew and owner names but not the ship id, unlike rememberShip.
	 */
	public void rememberShipDetails(Ship2 ship) {
		knownNames.addAll(ship.crewNames);
		rememberName(ship.ownerName);
	}

	public void rememberName(String name) {
		knownNames.add(name);
	}

	public void rememberNames(Collection<String> names) {
		knownNames.addAll(names);
	}

	public boolean isKnown(String name) {
		return knownNames.contains(name);
	}

	public void ignoreShip(Ship2 ship) {
		ignoreName(ship.id);
	}

	public void ignoreShipDetails(Ship2 ship) {
		excludedNames.addAll(ship.crewNames);
		ignoreName(ship.ownerName);
	}

	public void ignoreName(String name) {
		excludedNames.add(name);
	}
	
	public boolean isIgnoredName(String name) {
		return excludedNames.contains(name);
	}

	protected void fireWeapons() {
		// The ion timer is reset on every firing pass, even when no weapon fires.
		ship.resetIonTimer();
		boolean fired = false;
		ArrayList<Context> weapons = ship.getWeapons();
		for (Context s : weapons) {
			// Destroyed, cooling or blocked weapons are skipped entirely and neither aimed nor
			// charged.
			if (s.destroyed || s.cooldown > 0 || s.isBlocked()) {
				continue;
			}
			if (s.chargeable) {
				// Re-aims only when the current aim point is not already on a tile owned by the
				// target.
				if (!isOccupiedByTarget(s)) {
					aimWeapon(s);
				}
				if (s.isReady()) {
					s.fire();
					fired = true;
				}
			} else {
				// increase charge up to its maximum
				if (s.charge < s.maxCharge) {
					// Charge rises by one per pass until it reaches maxCharge.
					s.charge++;
				}
				// aim only while energy lies between a quarter and half of its maximum
				if (s.energy > s.maxEnergy/4) {
					if (s.energy < s.maxEnergy/2) {
						aimWeapon(s);
					}
				}
			}
		}
		// Any shot switches targets, so repeated shots are spread across candidates.
		if (fired) {
			pickNewTarget();
		}
	}

	private void aimWeapon(Context s) {
		Ship2 target = findTarget();
		// A missing, destroyed or shut-down target leaves the weapon's previous aim unchanged.
		if (target == null || target.destroyed || target.shutdown) {
			return;
		}
		// Aim order is a random system's world position, then a random cell's centre, then the
		// target's position.
		ShipSystem2 selectedSystem = target.getRandomSystem();
		Vector2 aimPoint = target.position.copy();
		if (selectedSystem != null) {
			aimPoint = target.getSystemWorldPosition(selectedSystem, false);
		} else {
			Cell cell = target.getRandomCell();
			if (cell != null) {
				aimPoint = cell.getCenter();
			}
		}
		s.aimAt(aimPoint.x, aimPoint.y);
	}

	private boolean isOccupiedByTarget(Context s) {
		Ship2 target = findTarget();
		if (target == null) {
			return false;
		}
		if (ship.sector != null) {
			// Checks the tile under the weapon's current aim coordinates; with no sector or no
			// target the answer is false.
			Cell groundHeld = ship.sector.getTileAt(new Vector2(s.aimX, s.aimY));
			if (groundHeld != null) {
				if (groundHeld.getOwner() == target) {
					return true;
				}
			}
		}
		return false;
	}

	protected void pickNewTarget() {
		if (ship.sector == null) {
			return;
		}
		// get a list of target candidates
		List<Ship2> ships = ship.sector.ships;
		List<Ship2> selection = new ArrayList<Ship2>();
		// Skips the host ship itself and cloaked ships.
		for (int i = ships.size() - 1; i >= 0; i--) {
			Ship2 candidate = ships.get(i);
			if (candidate == ship || candidate.cloaked) {
				continue;
			}
			if (!isValidTarget(candidate)) {
				selection.add(candidate);
			}
		}
		// pick a new target at random
		if (selection.size() > 0) {
			Ship2 target;
			if (selection.size() > 1) {
				// With 3 candidates nextInt(3) returns 0, 1 or 2, so each candidate is equally
				// likely.
				target = selection.get(new Random().nextInt(selection.size()));
			} else {
				target = selection.get(0);
			}
			// The chosen ship's ion timer is reset before its id is stored as the new target.
			target.resetIonTimer();
			setName(target.id);
		}
	}

	protected abstract boolean isValidTarget(Ship2 target);

	protected int scoreThreats(Sector3 sector) {
		int threatScore = 0;
		for (int i = 0; i < sector.ships.size(); i++) {
			Ship2 candidate = sector.ships.get(i);
			if (candidate == ship || candidate.cloaked) {
				continue;
			}
			boolean isThreat = false;
			// A ship counts as a threat if its owner, its id or any crew name is known; for
			// example, known ships with shieldPower 2 and 3 give a score of 5.
			if (isKnown(candidate.ownerName)) {
				isThreat = true;
			} else if (isKnown(candidate.id)) {
				isThreat = true;
			} else if (candidate.crewNames.size() > 0) {
				// Iterates over a list built from crewNames rather than over crewNames itself.
				ArrayList<String> names = new ArrayList<String>();
				names.addAll(candidate.crewNames);
				for (String tn : names) {
					if (isKnown(tn)) {
						isThreat = true;
						break;
					}
				}
			}
			if (isThreat) {
				threatScore += candidate.shieldPower;
			}
		}
		return threatScore;
	}

}
