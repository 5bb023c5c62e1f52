/*
 * Models a moving effect that travels from its position to a target along precomputed points, then
 * lingers or ends. reset first lets ItemData derive per-tick velocity, then builds the path and
 * copies stats and chance rolls from the attached Fighter config, so position, target and config
 * must be set before reset. update walks the path through ItemData and, once the end is reached,
 * either finishes at once or counts down ticksLeft while canAggro holds.
 */
package ship;

import java.util.ArrayList;
import java.util.Random;
import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.Vector2D;

public class Effect extends ItemData {
	public int damage;
	public int shield;
	public int range;
	public boolean canAggro;
	public boolean canFlee;
	public boolean canRoam;
	public int maxTicks = 10;
	public int ticksLeft = maxTicks;
	public int speedBonus;
	public int sizeValue;
	public boolean hidden;
	public Fighter config;

	/**
	 * Only what copyTo carries over (label, speed, tagB, tags) survives, so config and target must
	 * be set again on the copy.
	 */
	public Effect duplicate() {
		Effect copy = new Effect();
		this.copyTo(copy);
		return copy;
	}

	@Override
	public void reset() {
		super.reset();
		buildPath();
		if (this.config != null) {
			this.sizeValue = this.config.size;
			this.hidden = this.config.hidden;
			this.speedBonus = this.config.speedBonus;
			this.stepCount = this.config.stepCount;
			this.damage = this.config.damage;
			this.startIndex = this.config.startIndex;
			this.range = this.config.range;
			this.spawnCount = this.config.spawnCount;
			this.shield = this.config.shield;

			int chanceBonus = 0;
			// Owners that are not enemies get an extra DataFiles bonus, and only on the aggro
			// roll.
			if (this.config.owner != null && !this.config.owner.isEnemy)
				chanceBonus = DataFiles.randomBonus();
			// Each roll is 0 to 99, so with a chance of 30 and a bonus of 0 the roll must be below
			// 30; a total of 100 or more always succeeds.
			this.canAggro = new Random().nextInt(100) < this.config.aggroChance + chanceBonus;
			this.canFlee = new Random().nextInt(100) < this.config.fleeChance;
			this.canRoam = new Random().nextInt(100) < this.config.roamChance;
		}
	}

	// Builds path points stepping from the current position towards the target.
	protected void buildPath() {
		// Without a target no path is built and path keeps whatever it held before.
		if (this.target != null) {
			this.path = new ArrayList<Vector2D>();
			Vector2D spawnPos = new Vector2D(this.position.x, this.position.y);
			Vector2D targetPos = new Vector2D(this.target.x, this.target.y);
			// direction points from the target back to the spawn, so each point is the target plus
			// this vector shortened to the distance still left.
			Vector2D direction = spawnPos.subtract(targetPos);
			float length = direction.length();
			// For spawn (10,0), target (0,0) and speed 4, the points are (10,0), (6,0), (2,0) and
			// then the target itself.
			for (int distance = 0; distance < length; distance += this.speed) {
				direction.clampLength(length - distance, length - distance);
				this.path.add(new Vector2D(this.target.x + direction.x, this.target.y + direction.y));
			}
			this.path.add(this.target);
		}
	}

	public void setConfig(Fighter fighter) {
		this.config = fighter;
	}

	@Override
	public void update() {
		if (this.finished)
			return;
		// A non-aggressive effect finishes on the first tick it is at the end; an aggressive one
		// counts ticksLeft down to 0 and finishes on the next tick.
		if (this.reachedEnd) {
			if (!this.canAggro)
				finish();
			else if (this.ticksLeft > 0)
				this.ticksLeft--;
			else
				finish();
		}

		// After finish() the parent's update returns at once, so the effect does not move again.
		super.update();
	}

	@Override
	public ItemData copy() {
		return duplicate();
	}
}
