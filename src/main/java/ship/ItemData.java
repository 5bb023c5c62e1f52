/*
 * Base state for items that move over frames: a label, speed, a velocity split into dx and dy, a
 * list of path points and two tag lists. reset turns the inherited angle and speed into per-tick
 * velocity. update advances one path point per call and, past the last point, drifts by dx and dy.
 * reachedEnd latches once the last point is taken, and finished stops all movement.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import tk.renvivex.spaceteamserver.Vector2D;

public abstract class ItemData extends FrameContext {
	public String label;
	public int stepCount;
	public int startIndex;
	public int spawnCount;
	public double speed;
	public double dx;
	public double dy;
	public boolean finished;
	public Vector2D target;
	protected boolean reachedEnd;
	public List<Vector2D> path;
	public int pathIndex;
	public boolean active;

	public List<String> localTags = new ArrayList<String>();
	public boolean tagA;

	public List<String> globalTags = new ArrayList<String>();
	public boolean tagB;

	public abstract ItemData copy();

	/**
	 * Tags are appended, not replaced, so a receiver that already holds tags keeps them; position,
	 * target and path are not copied.
	 */
	protected void copyTo(ItemData other) {
		other.label = this.label;
		other.speed = this.speed;
		other.tagB = this.tagB;
		other.localTags.addAll(this.localTags);
		other.globalTags.addAll(this.globalTags);
	}

	@Override
	public void reset() {
		// angle is in degrees: an angle of 90 with speed 2 gives dx near 0 and dy 2 per tick.
		this.dx = Math.cos(Math.toRadians(angle)) * speed;
		this.dy = Math.sin(Math.toRadians(angle)) * speed;
	}

	public void setTarget(Vector2D t) {
		this.target = t;
	}

	@Override
	public void update() {
		if (this.finished)
			return;
		moveAlongPath();
	}

	public void finish() {
		this.finished = true;
	}

	protected void moveAlongPath() {
		// Each call moves one point forward; once on the last point, position drifts by dx and dy
		// instead.
		if (pathIndex < this.path.size() - 1) {
			pathIndex++;
			position = this.path.get(pathIndex);
		} else {
			position.x += dx;
			position.y += dy;
		}
		// Set once here and never cleared by this class.
		if (!reachedEnd && isAtEnd()) {
			reachedEnd = true;
		}
	}

	protected boolean isAtEnd() {
		return this.pathIndex >= this.path.size() - 1;
	}

	public int getRemainingSteps() {
		int steps = 0;
		// An empty path gives 0; five points at index 1 give 3.
		if (this.path.size() > 0)
			steps = this.path.size() - 1 - this.pathIndex;
		return steps;
	}

	public void addLocalTag(String tag) {
		localTags.add(tag);
	}

	public void addGlobalTag(String tag) {
		globalTags.add(tag);
	}
}
