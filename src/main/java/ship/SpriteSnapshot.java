package ship;

/**
 * Snapshot of a projectile's state.
 */
public class SpriteSnapshot extends Message {

	public float x;
	public float y;
	public float range;
	public float duration;
	public int level;
	public String spriteName;
	public int tileX;
	public int tileY;
	public float rate;

	public SpriteSnapshot() {
	}

	public SpriteSnapshot(Projectile projectile) {
		x = (float) projectile.position.x;
		y = (float) projectile.position.y;
		range = (float) projectile.range;
		duration = (float) projectile.duration;
		level = projectile.level;
		spriteName = projectile.spriteName;
		tileX = (int) projectile.tile.x;
		tileY = (int) projectile.tile.y;
		rate = (float) projectile.rate;
	}
}
