/*
 * A moving shot built on GameInfo. reset derives its heading and waypoints, then copies timing and
 * range values from an optional Context template and rolls its act, interact and speak chances.
 * Each update steps along the waypoints. A shot that can act then flies on by dx and dy for up to
 * ticksLeft ticks. wander pushes the destination further along the heading and rebuilds the path.
 */
package ship;

import java.util.Random;

import tk.renvivex.spaceteamserver.GameConfig;

public class ItemDefinition extends GameInfo {

	public int minPause;
	public int maxPause;
	public int cooldown;
	public boolean canActNow;
	public boolean canInteract;
	public boolean canSpeak;
	public int range;
	public int speedMultiplier;
	public boolean oneShot;
	public boolean evaded;          // the target dodged: the shot flies past (wander)
	public Context template;
	public int maxTicks = 10;
	/**
	 * Field initializers run in order, so this starts at 10; a later change to maxTicks does not
	 * change it.
	 */
	public int ticksLeft = maxTicks;

	public ItemDefinition duplicate() {
		ItemDefinition copy = new ItemDefinition();
		// copyTo carries only GameInfo's settings; template and the rolled fields keep their
		// defaults.
		copyTo(copy);
		return copy;
	}

	@Override
	public void reset() {
		super.reset();

		buildWaypoints();

		if(template != null) {
			speedMultiplier = template.speedMultiplier;
			oneShot = template.oneShot;
			range = template.range;
			startX = template.startX;
			minPause = template.minPause;
			startY = template.startY;
			cooldown = template.cooldown;
			endIndex = template.endIndex;
			maxPause = template.maxPause;

			int chance = 0;
			// When the template's ship has no AIs, the config's bonus is added: with actChance 30
			// and a bonus of 20, the test is nextInt(100) < 50, about half the time.
			if(template.ship != null && template.ship.ais.isEmpty())
				chance = GameConfig.getActChanceBonus();
			canActNow = new Random().nextInt(100) < template.actChance + chance;
			canInteract = new Random().nextInt(100) < template.interactChance;
			canSpeak = new Random().nextInt(100) < template.speakChance;
		}
	}

	// a shot that can act lingers ticksLeft ticks past the end of its path, flying on, before it ends
	@Override
	public void update() {
		if(canActNow && ticksLeft > 0 && waypointIndex >= waypoints.size()) {
			ticksLeft--;
			position.x += dx;
			position.y += dy;
			// finished turns true only on the last lingering tick.
			finished = ticksLeft == 0;
			return;
		}
		super.update();
		// The parent marks finished once the last waypoint is used; this keeps the shot running so
		// the lingering branch takes over on the next tick.
		if(finished && canActNow && ticksLeft > 0)
			finished = false;
	}

	public void setTemplate(Context context) {
		template = context;
	}

	public void wander() {
		int steps = new Random().nextInt(10) + 5;
		finished = false;
		// Moves the destination 5 to 14 steps of 48 units along the unit heading: with 10 steps
		// and unitDx 1, x grows by 480.
		destination.x += steps * 48 * unitDx;
		destination.y += steps * 48 * unitDy;
		buildWaypoints();
		// Clearing canActNow skips the lingering branch, so the shot ends at the end of the new
		// path.
		canActNow = false;
	}

	@Override
	public ItemDefinition copy() {
		return duplicate();
	}
}
