/*
 * Drives a beam weapon's sweep: aiming sets an origin and a rotated end point, buildPath samples
 * that line every two units, and each tick while firing moves beamEnd one sample on, spawning a
 * beam hit when it reaches a new tile. startBeam and stopBeam keep the ship's activeBeams count
 * and nearby players updated together. Effect tags and flags are loaded once from effect data and
 * passed on to copies.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.Vector2D;

/**
 * Beam weapon installation on a ship.
 */

public class BeamWeapon extends Fighter {
	/**
	 * True from startBeam until stopBeam; while set, tick advances the beam, aimBeam ignores new
	 * targets and addEnergy drops incoming energy.
	 */
	public boolean firing;
	public boolean stepping;

	public Vector2D beamEnd = new Vector2D();

	public double targetX;
	public double targetY;
	public int angle;

	/**
	 * Index of the sample tick reads next; stopBeam resets it to 0 so each sweep starts at the
	 * origin end.
	 */
	private int pathIndex;
	private List<Vector2D> path = new ArrayList<Vector2D>();
	/**
	 * lastTile is the tile hit last, so a beam with several samples inside one tile hits it only
	 * once.
	 */
	private Tile lastTile, currentTile;

	private static final boolean DEFAULT_ENABLED = true;

	public boolean piercing;
	public List<String> tags = new ArrayList<>();
	public boolean passThrough;
	public List<String> ignoredTags = new ArrayList<>();
	private boolean initialized;

	public boolean splash;

	private void resetPath() {
		path = new ArrayList<Vector2D>();
	}

	public BeamWeapon() {
		type = ModuleKind.BEAM_WEAPONS;

		resetPath();
	}

	// ===================================================================================================================
	// BEAM FIRING LOGIC

	private void fireBeam() {
		if (ship.controller == null)
			return;

		int addDurability = 0;
		Ship targetShip = currentTile.getShip();
		// Solid tiles and asteroid, creature or unknown hulls take bonusDamage as extra durability
		// damage; other targets get none.
		if (currentTile.isSolid() || (targetShip != null && (targetShip.hullClass == ShipClass.ASTEROID || targetShip.hullClass == ShipClass.CREATURE || targetShip.hullClass == ShipClass.UNKNOWN))) {
			addDurability = bonusDamage;
		}

		// Fire and breach are rolled per hit: nextInt(100) gives 0 to 99, so a fireChance of 30
		// succeeds on 30 of the 100 values.
		ship.controller.entities.spawnBeamHit(currentTile.getCenter(), damage, ship, systemDamage, crewDamage, ionDamage, addDurability, stunTime, new Random().nextInt(100) < fireChance, new Random().nextInt(100) < breachChance, pierceLevel, impactForce, tags, piercing, ignoredTags, passThrough, splashRadius, splash);
	}

	@Override
	public void addEnergy(int amount) {
		if (!firing) {
			super.addEnergy(amount);
		}
	}

	@Override
	public void fire() {
		if (ship.cloaking) {
			ship.drainCloakEnergy(DataFiles.beamCloakCost());
		}

		energy = 0;
		startBeam();
	}

	public void startBeam() {
		// Each start adds one to activeBeams; stopBeam subtracts only while firing, so repeated
		// stops take off one per start.
		ship.activeBeams++;
		ship.controller.updatePlayersAt(ship.getSystemCenter(this), true);
		firing = true;
		stepping = true;
	}

	public void stopBeam() {
		if (firing) {
			ship.activeBeams--;
			ship.controller.updatePlayersAt(ship.getSystemCenter(this), false);
		}
		firing = false;
		stepping = false;
		lastTile = null;
		beamEnd.x = originX;
		beamEnd.y = originY;
		pathIndex = 0;
	}

	@Override
	public void clearTarget() {
		super.clearTarget();

		targetX = 0;
		targetY = 0;
	}

	@Override
	protected void destroy() {
		super.destroy();
		stopBeam();
	}

	@Override
	public void setTarget(double worldX, double worldY) {
		aimBeam(worldX, worldY, new Random().nextInt(360));
	}

	public void aimBeam(double worldX, double worldY, int angle) {
		if (worldX == 0 && worldY == 0) {
			clearTarget();
			return;
		}

		if (firing)
			return; // cant change target while firing.

		originX = worldX;
		originY = worldY;

		// The unrotated end lies range*48 units along positive x; with range 5 it is 240 units
		// right of the origin.
		targetX = originX + range * 48;
		targetY = originY;

		updateAim();

		double x = targetX;
		double y = targetY;

		this.angle = angle;
		double theta = Math.toRadians(this.angle);

		// Rotates the end about the origin by angle degrees; at 90 degrees a 240-unit offset
		// (originX+240, originY) becomes (originX, originY+240).
		targetX = (Math.cos(theta) * (x - originX) - Math.sin(theta) * (y - originY) + originX);
		targetY = (Math.sin(theta) * (x - originX) + Math.cos(theta) * (y - originY) + originY);

		buildPath();
	}

	private void buildPath() {
		resetPath();

		double dx = (int) (targetX - originX);
		double dy = (int) (targetY - originY);

		double absDx = Math.abs(dx);
		double absDy = Math.abs(dy);

		double stepX, stepY;
		int steps;
		// The longer axis moves one whole unit per step and the other a fraction, keeping samples
		// on the line; equal offsets take the y branch.
		if (absDx > absDy) {
			stepX = (dx < 0) ? -1 : 1;
			steps = (int) absDx;
			stepY = dy / absDx;
		} else {
			stepY = (dy < 0) ? -1 : 1;
			steps = (int) absDy;
			stepX = dx / absDy;
		}
		double px = originX, py = originY;
		// Only every second step is kept, two units apart: a 240-unit horizontal beam gives 120
		// samples, the last at the end point, and a zero offset gives none.
		for (int i = 0; i < steps / 2; i++) {
			px += stepX * 2;
			py += stepY * 2;
			path.add(new Vector2D(px, py));
		}

		stopBeam();
	}

	@Override
	public ShipSystem copy() {
		BeamWeapon weapon = new BeamWeapon();
		copyTo(weapon);
		return weapon;
	}

	@Override
	protected void copyTo(ShipSystem s) {
		super.copyTo(s);

		// Effect data is merged into this weapon once; clones are marked initialized so they keep
		// the copied values.
		if (!initialized) {

			initialized = true;
			if (effectId != null) {
				Effect effect = DataFiles.effects.find(effectId);

				if (effect != null) {
					tags.addAll(effect.tags);
					ignoredTags.addAll(effect.ignoredTags);
					piercing = effect.piercing;
					passThrough = effect.passThrough;
					splash = effect.splash;
				}
			}
		}

		((BeamWeapon) s).tags.addAll(tags);
		((BeamWeapon) s).ignoredTags.addAll(ignoredTags);
		((BeamWeapon) s).piercing = piercing;
		((BeamWeapon) s).passThrough = passThrough;
		((BeamWeapon) s).splash = splash;

		((BeamWeapon) s).initialized = true;
	}
	// ===========================================================================
	// SAVING THE WEAPON
	@Override
	public String toSaveString() {
		return super.toSaveString() + angle + ";" + targetX + ";" + targetY + ";";
	}

	@Override
	public String toConfigString() {
		return super.toConfigString() + effectId + ";";
	}

	// ===========================================================================
	// STANDARD METHODS

	@Override
	public void tick() {
		super.tick();

		if (firing) {
			if (!path.isEmpty()) {
				beamEnd = path.get(pathIndex).copy();

				if (ship.controller != null)
					currentTile = ship.controller.getTileAt(beamEnd);
				if (currentTile != null && currentTile != lastTile) {
					fireBeam();
					lastTile = currentTile;
				}

				// The last sample ends the sweep, so a path of n samples fires for n ticks.
				if (pathIndex < path.size() - 1) {
					pathIndex++;
				} else {
					stopBeam();
				}

				if (pathIndex >= path.size() - 3) {
					stepping = false;
				}

			} else { // No path, so stop firing and clear the target
				// An empty path, as from a zero-length aim, cancels both the shot and the target.
				stopBeam();
				clearTarget();
			}
		}
	}

	@Override
	protected void encodeState() {
		if (firing && !path.isEmpty()) {
			// While firing, the weapon turns to face the current beam end instead of using the
			// base rotation.
			rotation = DataFiles.angleBetween(getScreenPosition(), new Vector2D(beamEnd.x, beamEnd.y));
			applyRotation();
		} else {
			super.encodeState();
		}
	}

	@Override
	public void addChargeBuffer(int amount) {
		super.addChargeBuffer(amount);
		stopBeam();
	}
}
