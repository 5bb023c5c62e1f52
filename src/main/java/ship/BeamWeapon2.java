/*
 * Drives a beam weapon that sweeps a precomputed straight line of points across the sector, one
 * point per tick, damaging each new tile it reaches. aimAt sets the start at the aim point,
 * rotates an end point around it and builds the path. activate then starts firing, and tick walks
 * stepIndex along the path, moving beamEnd and calling fireAtCurrent whenever the tile under it
 * changes. stopFiring ends a sweep and puts beamEnd back at the aim point. While firing, the
 * weapon ignores new aims and incoming energy. Event lists and flags are filled once from the item
 * definition and handed on to copies in copyTo.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public class BeamWeapon2 extends Context {

    public boolean firing; // set while the beam sweeps along its path
    /**
     * Set by startFiring, and cleared by stopFiring or once stepIndex reaches one of the last
     * three path points.
     */
    public boolean advancing;
    public Vector2 beamEnd = new Vector2();
    /**
     * End point of the beam after rotation around the aim point; reset sets both to zero.
     */
    public double targetX, targetY;
	/**
	 * Rotation in degrees applied in aimAt and written by toSaveString.
	 */
	public int angle;
	/**
	 * Index of the path point the beam is on; stopFiring sets it back to zero.
	 */
	private int stepIndex;
	private List<Vector2> path = new ArrayList<Vector2>();
	/**
	 * Tile hit most recently in this sweep; it is null at the start of each sweep, so the first
	 * tile found always takes a hit.
	 */
	private Cell lastTarget;
	private Cell currentTarget;
	private final static boolean ENABLED = true;
	public boolean randomTargetEvent;
	public List<String> targetEvents = new ArrayList<String>();
	public boolean randomOwnerEvent;
	public List<String> ownerEvents = new ArrayList<String>();
	public boolean randomTargetShieldEvent;
	public List<String> targetShieldEvents = new ArrayList<String>();
	public boolean randomOwnerShieldEvent;
	public List<String> ownerShieldEvents = new ArrayList<String>();
	/**
	 * Marks that the item definition's events were already merged into this instance, so copyTo
	 * loads them at most once.
	 */
	private boolean initialised;
	public boolean ignoresShields;

	public BeamWeapon2() {
        this.category = SystemType.BEAM_WEAPONS;
		this.resetPath();
    }

	private void resetPath() {
		this.path = new ArrayList<Vector2>();
	}

	private void fireAtCurrent() {
		if (this.ship.sector == null) {
			return;
		}
		int extraDamage = 0;
		Ship2 hitShip = this.currentTarget.getOwner();
		// Bonus damage applies to ship cells and to tiles owned by asteroid, platform, creature or
		// unknown hulls.
		if ( this.currentTarget.isShipCell()
		    || (hitShip != null
		          && (hitShip.hullType == ObjectType.ASTEROID
                    || hitShip.hullType == ObjectType.PLATFORM
                    || hitShip.hullType == ObjectType.CREATURE
                    || hitShip.hullType == ObjectType.UNKNOWN))) {
		   extraDamage = this.bonusDamage;
		}
		// ignoresShields replaces the piercing value with Integer.MAX_VALUE. Breach and fire are
		// each rolled as nextInt(100) below the chance, so a chance of 25 succeeds on rolls 0 to
		// 24, a quarter of the time; 0 never succeeds and 100 always does.
		this.ship.sector.entities.applyAreaDamage(this.currentTarget.getCenter(), this.splashRadius, this.ship,
            this.ignoresShields ? Integer.MAX_VALUE : this.shieldPiercing, 1, this.ionDamage, this.shotDamage + extraDamage, this.systemDamage,
            new Random().nextInt(100) < this.breachChance, new Random().nextInt(100) < this.fireChance, this.crewDamage, 0, this.targetEvents,
            this.randomTargetEvent, this.ownerEvents, this.randomOwnerEvent, this.targetShieldEvents, this.randomTargetShieldEvent, this.ownerShieldEvents, this.randomOwnerShieldEvent,
            true, false);
	}

	@Override
	public void addEnergy(int amount) {
		// Energy that arrives during a sweep is dropped instead of charging the weapon.
		if (!this.firing) {
			super.addEnergy(amount);
		}
	}

    @Override
    public void activate() {
		// A cloaked ship pays a cloak drain each time the beam fires.
		if (this.ship.cloaked) {
			this.ship.drainCloakEnergy(GameConfig.beamCloakDrain());
		}
        this.energy = 0;
		this.startFiring();
    }

	public void startFiring() {
		this.ship.hazardCounter++;
      this.ship.sector.sendPositionFlag(this.ship.getSystemCenter(this), true);
      this.firing = true;
		this.advancing = true;
	}

	public void stopFiring() {
		// Only a sweep in progress undoes startFiring's hazard count and position flag, so
		// repeated calls keep the counter balanced.
		if (this.firing) {
			this.ship.hazardCounter--;
			this.ship.sector.sendPositionFlag(this.ship.getSystemCenter(this), false);
		}
      this.firing = false;
		this.advancing = false;
		this.lastTarget = null;
		// beamEnd snaps back to the aim point, so the idle beam has zero length.
		this.beamEnd.x = this.aimX;
      this.beamEnd.y = this.aimY;
		this.stepIndex= 0;
	}

	@Override
	public void reset() {
		super.reset();
		this.targetX = 0;
		this.targetY = 0;
	}

	@Override
    protected void destroy() {
        super.destroy();
		// Ending the sweep releases the hazard count and position flag held while firing.
		this.stopFiring();
    }

    @Override
    public void aimRandomly(double aimX, double aimY) {
        // Random angle from 0 to 359 degrees.
        int angle = new Random().nextInt(360);
        this.aimAt(aimX,aimY, angle);
    }

    public void aimAt(double aimX, double aimY, int angle) {
		// An aim of (0,0) clears the target through reset and builds no path.
		if (aimX == 0 && aimY == 0) {
            this.reset();
            return;
        }
		if (this.firing) {
			// ignore new aim requests while the beam is firing
			return;
		}
		
        this.aimX = aimX;
        this.aimY = aimY;
        // The end point before rotation lies range*48 units along +x from the aim point.
        this.targetX = this.aimX+this.range *48;
        this.targetY  = this.aimY;

        updateTarget();

        double aimPointX = this.targetX;
        double aimPointY = this.targetY;

        // rotate the beam end around the start point by the given angle
        this.angle = angle;
		double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        // With the end 96 units to the right of (100,50) and an angle of 90, cos 0 and sin 1 give
        // (100,146).
        this.targetX = cos*(aimPointX-this.aimX)-sin*(aimPointY-this.aimY)+this.aimX;
        this.targetY = sin*(aimPointX-this.aimX)+cos*(aimPointY-this.aimY)+this.aimY;

		// precompute the path for quick reference while firing
		this.buildPath();
	}

	private void buildPath() {
		this.resetPath();
		// The deltas are cut to whole units before stepping.
		int dX = (int)(this.targetX - this.aimX);
		int dY = (int)(this.targetY - this.aimY);
		double aX = Math.abs(dX);
		double aY = Math.abs(dY);
		int stepCount;
		double stepX;
		double stepY;
	    // The beam steps one unit along the longer axis and a fraction along the other: dX=30,
	    // dY=-60 gives stepY=-1, stepCount=60 and stepX=0.5.
	    if (aX > aY) {
			stepX = dX<0 ? -1 : 1;
	        stepCount = (int)aX;
	        stepY = dY / aX;
    	} else {
            stepY = dY <0 ? -1 : 1;
            stepCount = (int)aY;
            stepX = dX / aY;
    	}
		double x = this.aimX;
    	double y = this.aimY;
    	// There are half as many points as steps, so dX=96, dY=0 yields 48 points from aimX+2 to
    	// aimX+96. A run under two units yields no points, and tick then stops and resets the
    	// weapon.
    	for (int i = 0; i < stepCount/2; i++) {
           // one point every two units along the major axis
		   x += stepX*2;
          y +=stepY*2;
          this.path.add(new Vector2(x,y));
        }
		// Resets stepIndex, lastTarget and beamEnd for the new path. aimAt only reaches this point
		// when not firing, so the hazard counter is left as it is.
		this.stopFiring();
	}

	
    @Override
    public ShipSystem2 createBlank() {
        BeamWeapon2 system = new BeamWeapon2();
        this.copyTo(system);
        return system;
    }

	@Override
	protected void copyTo(ShipSystem2 target) {
		// The base copy runs first. Event state is then appended to the target's lists, and the
		// target is marked initialised so it never loads the definition itself.
		super.copyTo(target);
		// The definition named by itemName is read only once per instance; later copies reuse the
		// lists already merged.
		if (!this.initialised) {
            this.initialised = true;
            if (this.itemName != null) {
                ItemDefinition definition = GameConfig.world.getShipProjectileModel(this.itemName);
                if (definition != null) {
                	this.targetEvents.addAll(definition.targetEvents);
					this.ownerEvents.addAll(definition.ownerEvents);
					this.randomTargetEvent = definition.randomTargetEvent;
					this.randomOwnerEvent = definition.randomOwnerEvent;
					this.ignoresShields = definition.ownerEventsOnMiss;
					this.targetShieldEvents.addAll(definition.targetShieldEvents);
					this.ownerShieldEvents.addAll(definition.ownerShieldEvents);
					this.randomTargetShieldEvent = definition.randomTargetShieldEvent;
					this.randomOwnerShieldEvent = definition.randomOwnerShieldEvent;
                }
            }
        }
		((BeamWeapon2)target).targetEvents.addAll(this.targetEvents);
		((BeamWeapon2)target).ownerEvents.addAll(this.ownerEvents);
		((BeamWeapon2)target).randomTargetEvent = this.randomTargetEvent;
		((BeamWeapon2)target).randomOwnerEvent = this.randomOwnerEvent;
		((BeamWeapon2)target).ignoresShields = this.ignoresShields;
		((BeamWeapon2)target).targetShieldEvents.addAll(this.targetShieldEvents);
		((BeamWeapon2)target).ownerShieldEvents.addAll(this.ownerShieldEvents);
		((BeamWeapon2)target).randomTargetShieldEvent = this.randomTargetShieldEvent;
		((BeamWeapon2)target).randomOwnerShieldEvent = this.randomOwnerShieldEvent;
		((BeamWeapon2)target).initialised = true;
	}

	@Override
	public String toSaveString() {
		// Appends angle, targetX and targetY, each followed by ';'.
		return super.toSaveString()
				+this.angle+";"+this.targetX+";"+this.targetY+";";
	}

	@Override
	public String toConfigString() {
		return super.toConfigString() + this.itemName+";";
	}

	@Override
	public void tick() {
    	super.tick();
    	if (this.firing) {
            if (!this.path.isEmpty()) {
				// beamEnd gets a fresh Vector2 each tick instead of sharing the path's point.
				this.beamEnd = new Vector2(this.path.get(stepIndex).x, this.path.get(stepIndex).y);
				if (this.ship.sector != null) {
					this.currentTarget = this.ship.sector.getTileAt(this.beamEnd);
				}
				
				// each cell is hit only once while the beam passes over it
				if (this.currentTarget != null && this.currentTarget != this.lastTarget) {
					this.fireAtCurrent();
					this.lastTarget = this.currentTarget;
				}

				// The beam advances one point per tick, and after the last point the sweep ends.
				if (this.stepIndex < this.path.size()-1) {
					this.stepIndex++;
				} else {
					this.stopFiring();
				}
				// advancing turns off over the final three points; with 48 points, that happens
				// once stepIndex reaches 45.
				if (this.stepIndex >= this.path.size() - 3) {
					this.advancing = false;
				}
			} else {
				// An empty path cannot sweep, so firing ends and the target is cleared.
				this.stopFiring();
				this.reset();
			}
		}
    }

	@Override
	protected void aimStep() {
		// While sweeping, the system turns to face the moving beam end instead of aiming in its
		// usual way.
		if (this.firing && !this.path.isEmpty()) {
         this.rotation = GameConfig.angleTo(this.getPosition(),new Vector2(this.beamEnd.x, this.beamEnd.y));
         applyRotation();
      } else {
			super.aimStep();
		}
	}

	@Override
	public void queueCharge(int usablePower) {
		super.queueCharge(usablePower);
		// Queuing a charge ends any sweep in progress.
		this.stopFiring();
	}

}
