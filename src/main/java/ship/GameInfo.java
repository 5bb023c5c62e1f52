package ship;

import java.util.ArrayList;
import java.util.List;

import tk.renvivex.spaceteamserver.Vector2;

/**
 * Abstract base class for objects that move along a path of waypoints towards
 * a destination, with support for copying their settings to a new instance.
 */
public abstract class GameInfo extends GameObject {

  // Label or user-friendly name
  public String label;

  // Model name
  public String name;

  public int startX, startY;

  public int endIndex;

  // Movement speed
  public double speed;

  // Precomputed movement delta values based on rotation
  public double dx, dy;
  protected double unitDx, unitDy;

  // Destination vector
  public Vector2 destination;

  // Tracks whether the movement has completed
  protected boolean finished;

  // Ordered list of waypoints along the path to the destination
  public List<Vector2> waypoints;

  // Current index in the waypoint list
  public int waypointIndex;

  public boolean repeating;

  public boolean stopOnArrival;

  public boolean randomTargetEvent;

  public boolean randomOwnerEvent;

  public boolean randomTargetShieldEvent, randomOwnerShieldEvent, ownerEventsOnMiss;

  // Events run on a hit: on the target, on the owner, on the target's shields, on the owner when shields took it
  public List<String> targetEvents = new ArrayList<>();
  public List<String> ownerEvents = new ArrayList<>();
  public List<String> targetShieldEvents = new ArrayList<>();
  public List<String> ownerShieldEvents = new ArrayList<>();

  public boolean paused;

  /**
   * Must be overridden by subclasses to return a new instance
   * with copied data.
   *
   * @return a duplicated instance
   */
  public abstract GameInfo copy();

  /**
   * Copies settings only: position, rotation, destination, waypoints and progress stay as the
   * target has them. Event lists are appended, so copying twice into one target repeats every
   * event.
   */
  protected void copyTo(GameInfo target) {
	target.label = this.label;
	target.name = this.name;
	target.speed = this.speed;
	target.stopOnArrival = this.stopOnArrival;
	target.repeating = this.repeating;
	target.paused = this.paused;
	target.randomTargetEvent = this.randomTargetEvent;
	target.randomOwnerEvent = this.randomOwnerEvent;
	target.randomTargetShieldEvent = this.randomTargetShieldEvent;
	target.randomOwnerShieldEvent = this.randomOwnerShieldEvent;
	target.ownerEventsOnMiss = this.ownerEventsOnMiss;

	target.targetEvents.addAll(this.targetEvents);
	target.ownerEvents.addAll(this.ownerEvents);
	target.targetShieldEvents.addAll(this.targetShieldEvents);
	target.ownerShieldEvents.addAll(this.ownerShieldEvents);
  }

  @Override
  public void reset() {
	// Per-tick step from rotation in degrees, scaled by speed. For example, rotation 90 with speed
	// 4 gives dx about 0 and dy 4.
	dx = Math.cos(Math.toRadians(rotation)) * speed;
	dy = Math.sin(Math.toRadians(rotation)) * speed;

	// Unit direction components: dx and dy divided by the speed.
	double length = speed;
	// For any nonzero speed this equals the cosine and sine of rotation, whatever the sign of
	// speed.
	unitDx = dx / length;
	unitDy = dy / length;
  }

  public void setDestination(Vector2 dest) {
	this.destination = dest;
  }

  @Override
  public void update() {
	advanceWaypoint();
  }

  /**
   * Jumps straight to the next waypoint, one per call, with no interpolation. position then shares
   * that waypoint object, so moving position also moves the list entry.
   */
  protected void advanceWaypoint() {
	if(!finished) {
	  Vector2 currentWaypoint = waypoints.get(waypointIndex);
	  position = currentWaypoint;
	  waypointIndex++;
	}
	updateFinished();
  }

  protected void updateFinished() {
	finished = waypointIndex >= waypoints.size();
  }

  // Helper methods to add events
  public void setTargetEvent(String eventName) {
	targetEvents.add(eventName);
  }

  public void setOwnerEvent(String eventName) {
	ownerEvents.add(eventName);
  }

  public void setTargetShieldEvent(String eventName) {
	targetShieldEvents.add(eventName);
  }

  public void setOwnerShieldEvent(String eventName) {
	ownerShieldEvents.add(eventName);
  }

  protected void buildWaypoints() {
	// The index restarts even when destination is null, and the old waypoint list stays in place.
	waypointIndex = 0;
	if(destination != null) {
	  waypoints = new ArrayList<>();
	  Vector2 objectPosition = new Vector2(position.x, position.y);
	  Vector2 vectorToDestination = objectPosition.subtract(new Vector2(destination.x, destination.y));
	  float distanceToDestination = vectorToDestination.length();
	  double currentDistance = 0;
	  // Without the speed check, a zero or negative speed would never grow currentDistance and the
	  // loop would not end. Example: distance 10 and speed 4 give points at remaining 10, 6 and 2,
	  // then the destination, for four waypoints.
	  while(speed > 0 && currentDistance < distanceToDestination) {
		float remaining = (float) (distanceToDestination - currentDistance);
		vectorToDestination.clampLength(remaining, remaining);
		// Coordinates are truncated to whole numbers.
		waypoints.add(new Vector2((int) (destination.x + vectorToDestination.x),
															(int) (destination.y + vectorToDestination.y)));
		currentDistance += speed;
	  }
	  // The path always ends exactly on the destination, even when the last step falls short. It
	  // holds a copy, so later edits to destination, as in wander, leave it unchanged.
	  waypoints.add(destination.copy());
	}
  }
}
