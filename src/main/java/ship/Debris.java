/*
 * Models a free-floating object that drifts, spins and slows on each update, and converts itself
 * to and from semicolon-separated text. The constructors chain down to the no-argument one, which
 * sets a 24x24 size and randomizes velocity through reset. Each update moves by velocity, turns by
 * spin and damps both. It then compares a compact state string with the previous one to set the
 * dirty flag. serialize and deserialize share one field order, and serializeState is used only for
 * change detection.
 */
package ship;

import java.util.Random;

import tk.renvivex.spaceteamserver.Vector2D;

public class Debris extends FrameContext
{

	public String name = "";
	
	public int crew;
	public int hull;
	public int shields;
	public int energy;
	
	public Vector2D velocity = new Vector2D();

	private final static int TICK_RATE = 10;
	
	public int mode;
    public int spin;
    
    private final static int ATTACHED_MODE = 4;
	
	public static final int MAX_MODE = 9;
	
	public tk.renvivex.spaceteamserver.NamedParticipant dock;
	
	public Crewman module;
	
	/**
	 * Set in moveByVelocity to the point one velocity step ahead of the new position. It stays
	 * null until the object first moves.
	 */
	public Vector2D lastHit;
	
	/**
	 * True when the last update changed the state string. It starts true through reset.
	 */
	private boolean dirty;
	
	private String lastState;
	
	public Debris(String name, int crew, int hull, int shields, int energy)
	{
		this(name);
		this.crew = crew;
		this.hull = hull;
		this.shields = shields;
		this.energy = energy;
	}

    public Debris(String name)
    {
        this();
        this.name = name;

        Random r = new Random();
        // The mode is random from 0 to 3, so a new named object is never in attached mode 4. Spin
        // is truncated from (-10, 10), which gives -9 to 9 degrees per update.
        mode = r.nextInt(4);
        spin = (int)((r.nextDouble() - 0.5) * 20);
    }
    
    public Debris()
    {
        width = 24;
        height = 24;
        reset();
    }
    
    @Override
    public void update()
    {
    	moveByVelocity();
    	updateAngle();
    	applyDamping();
    	// Runs last so that the dirty check sees the position and angle after this update's
    	// movement.
    	refreshDirty();
    }

	private void refreshDirty() 
    {
    	String state = serializeState();
    	// Position is truncated to int in the state string, and velocity is left out. Movement
    	// under one unit, or a velocity change alone, does not mark the object dirty.
    	dirty = !state.equals(lastState);
    	lastState = state;
	}

	private void updateAngle() 
	{
		// One wrap is enough while spin stays within the constructor's -9 to 9. For example, 355 +
		// 9 = 364 wraps to 4.
		angle += spin;
		if (angle > 360)
		{
			angle -= 360;
		}
		if (angle < 0)
		{
			angle += 360;
		}
	}

	private void moveByVelocity() 
	{
		if (!isMoving())
		{
			return;
		}
		
		position.add(velocity);
		
		lastHit = position.copy();
		lastHit.add(velocity);
	}

	public boolean isMoving() 
	{
		return velocity.x != 0 || velocity.y != 0;
	}

	private void applyDamping() 
	{
		if (velocity != null && (velocity.x != 0 || velocity.y != 0))
		{
			// Each update keeps 99% of the speed and snaps any component below 0.01 to zero. A
			// component of 5 reaches zero after roughly 620 updates.
			velocity.x *= 0.99f;
			velocity.y *= 0.99f;
			if (Math.abs(velocity.x) < 0.01f)
			{
				velocity.x = 0;
			}
			if (Math.abs(velocity.y) < 0.01f)
			{
				velocity.y = 0;
			}
		}
		
		// Spin steps one unit toward zero only on updates the server reports as spin-decay ticks,
		// and only while decay is enabled.
		if (spin != 0 && tk.renvivex.spaceteamserver.GameServer.isSpinDecayEnabled() && tk.renvivex.spaceteamserver.GameServer.isSpinDecayTick())
		{
			if (spin < 0)
			{
				spin++;				
			}
			else
			{
				spin--;
			}
		}
	}

	public void stop() 
	{
		velocity.x = 0;
		velocity.y = 0;
	}

	@Override
    public void reset()
    {
        randomizeVelocity();
        dirty = true;
    }

	private void randomizeVelocity() 
	{
		Random r = new Random();
        // Each component falls in [-5, 5).
        velocity = new Vector2D((r.nextDouble() - 0.5) * 10, (r.nextDouble() - 0.5) * 10);
		
	}
    
    /**
     * Clears the held item of the attached module. With no module, nothing happens.
     */
    public void updateModule()
    {
		if (module == null)
		{
			return;
		}
		
		module.clearHoldItem();
	}

	public boolean isDocked() 
	{
		return dock != null;
	}

	/**
	 * Supplies field 9 of serialize, or "none" when undocked.
	 */
	public String getDockName() 
	{
		if (isDocked())
		{
			return dock.describe();
		}
		else
		{
			return "none";
		}
	}

	public String serialize() 
	{
		// Writes thirteen fields in the order deserialize reads them, each followed by ';'. A name
		// containing ';' would shift every later field.
		String info = uuid + ";" + position.x + ";" + position.y + ";" + // 0,1,2
				velocity.x + ";" + velocity.y + ";" + angle + ";" + crew + ";" + // 3,4,5,6
				name + ";" + mode + ";" + getDockName() + ";" + // 7,8,9
				hull + ";" + shields + ";" + energy + ";";
		
		return info;
	}
	
	public String serializeState()
	{
		String info = uuid + ";" + (int)position.x + ";" + (int)position.y + ";" + // 0, 1,2
				angle + ";" + mode + ";" + 					// 3,4
				moduleFlag() + ";";  						// 5
		return info;
	}
	
	private int moduleFlag()
	{
		if (module == null)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	public void deserialize(String[] vals) 
	{
		uuid = vals[0];
		position = new Vector2D(Double.parseDouble(vals[1]), Double.parseDouble(vals[2]));
		velocity = new Vector2D(Double.parseDouble(vals[3]), Double.parseDouble(vals[4]));
		angle = Integer.parseInt(vals[5]);		
		crew = Integer.parseInt(vals[6]);
		
		name = vals[7];
		mode = Integer.parseInt(vals[8]);
		// Field 9 is the dock description, and "none" has no ':' so it leaves the dock unset. A
		// two-part value sets the dock only when its first part parses as a ship system, which
		// also forces attached mode.
		String[] featureVals = vals[9].split(":");
		if (featureVals.length > 1)
		{
			if (tk.renvivex.spaceteamserver.GameServer.parseItemType(featureVals[0]) == ItemType.SHIP_SYSTEM)
			{
				this.setDock(tk.renvivex.spaceteamserver.GameServer.findParticipant(featureVals[1]));
			}						
		}
		hull = Integer.parseInt(vals[10]);
		shields = Integer.parseInt(vals[11]);
		energy = Integer.parseInt(vals[12]);
	}

	public void setDock(tk.renvivex.spaceteamserver.NamedParticipant station) 
	{
		dock = station;
		if (dock != null)
		{
			// Passing null clears the dock but keeps the current mode.
			mode = ATTACHED_MODE;
		}
	}
	public boolean isDirty() 
	{
		return dirty;
	}
}
