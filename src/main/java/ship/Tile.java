/*
 * Represents one 48-unit grid cell. It holds the cell's type, per-side walls, doors and open
 * flags, the occupying ship, and counters for charge, cooldown, readiness, armor and push. Ship
 * cell types start with full charge from the server settings, and the door open/close calls do
 * nothing on other types. Movement checks combine walls with open flags. push builds up force per
 * side and, once that force exceeds the occupant's limit, hands the crossing to the occupant's
 * controller. Walls and doors each encode to two digits, one for left/right and one for up/down.
 * serializeState gives a coarse string that refreshDirty compares between calls.
 */
package ship;

import java.awt.Rectangle;
import java.util.Random;

import tk.renvivex.spaceteamserver.Vector2D;

public class Tile 
{
	
	public int column;
    public int row;
    public int damage;
    public int power;
    
    public boolean wallUp = false;
    public boolean wallDown = false;
    public boolean wallLeft = false;
    public boolean wallRight = false;

    public boolean doorUp = false;
    public boolean doorDown = false;
    public boolean doorLeft = false;
    public boolean doorRight = false;    
    
    public boolean doorOpenUp = false;
    public boolean doorOpenDown = false;
    public boolean doorOpenLeft = false;
    public boolean doorOpenRight = false;
    
    public CellType2 type = CellType2.SPACE;

    /**
     * Read and written only through getOccupant and setOccupant. push and isPushReady need it to
     * be non-null before they act.
     */
    private Ship occupant;

	public ShipSystem station;

	public int charge;

	public int cooldown;
	public int readyTicks;

    public int armor;
    public int pushUp;
    public int pushDown;
    public int pushLeft;
    public int pushRight;
    
    /**
     * Set by refreshDirty: true when serializeState differs from its previous call.
     */
    public boolean dirty;

	public String lastState;

	/**
	 * Defaults to SPACE, so no charge is given.
	 */
	public Tile(int row, int column)
	{
		this(row, column, CellType2.SPACE);
	}
	
    public Tile(int row, int column, CellType2 type)
    {
    	this.column = column;
    	this.row = row;
        this.type = type;
        
        if (isShipCell())
        {
        	charge = tk.renvivex.spaceteamserver.GameServer.getMaxCharge();
        }
    }
    
	public Tile() 
	{
	}
	
    /**
     * Copies only the type, walls, doors, open flags and occupant. Row and column stay 0, and
     * damage, power, cooldown and armor start at 0. Charge is not copied but refilled to the
     * maximum for ship cell types.
     */
    public Tile(Tile c) 
    {
    	type = c.type;
        
        wallUp = c.wallUp;
        wallDown = c.wallDown;
        wallLeft = c.wallLeft;
        wallRight = c.wallRight;
        
        doorUp = c.doorUp;
        doorDown = c.doorDown;
        doorLeft = c.doorLeft;
        doorRight = c.doorRight;

        doorOpenUp = c.doorOpenUp;
        doorOpenDown = c.doorOpenDown;
        doorOpenLeft = c.doorOpenLeft;
        doorOpenRight = c.doorOpenRight;
        
        setOccupant(c.getOccupant());
        
        if (isShipCell())
        {
        	charge = tk.renvivex.spaceteamserver.GameServer.getMaxCharge();
        }
    }

	/**
	 * Switching to a ship type refills charge. Switching away leaves charge as it was.
	 */
	public void setType(CellType2 t)
	{
		type = t;
        
        if (isShipCell())
        {
        	charge = tk.renvivex.spaceteamserver.GameServer.getMaxCharge();
        }
	}
	
	public void clearWalls() {
		wallUp = false;
        wallDown = false;
        wallLeft = false;
        wallRight = false;
	}

	public void clearDoors() {
		doorUp = false;
        doorDown = false;
        doorLeft = false;
        doorRight = false;
	}
	
	/**
	 * Toggles only the wall flag; the door and open flags on that side are unchanged.
	 */
	public void toggleWall(Direction direction)
	{
		if (direction == Direction.UP)
        {
            wallUp = !wallUp;
        }
        else if (direction == Direction.DOWN)
        {
            wallDown = !wallDown;
        }
        else if (direction == Direction.LEFT)
        {
            wallLeft = !wallLeft;
        }
        else if (direction == Direction.RIGHT)
        {
            wallRight = !wallRight;
        }
	}
	
	public void toggleDoor(Direction direction)
	{
		if (direction == Direction.UP)
        {
            doorUp = !doorUp;
        }
        else if (direction == Direction.DOWN)
        {
            doorDown = !doorDown;
        }
        else if (direction == Direction.LEFT)
        {
            doorLeft = !doorLeft;
        }
        else if (direction == Direction.RIGHT)
        {
            doorRight = !doorRight;
        }
	}

	/**
	 * Cooldown counts down only while charge is under the hasEnergyToBurn threshold. When it
	 * reaches zero or below, readiness resets. Then, if the tile is not cooling and readiness has
	 * hit its maximum, a new cooldown starts. For example, with step 2 a cooldown of 3 goes 3, 1,
	 * -1, which ends it.
	 */
	public void tickCooldown() 
	{
		if (cooldown > 0 && !hasEnergyToBurn())
		{
			cooldown -= tk.renvivex.spaceteamserver.GameServer.getCooldownStep();
			if (cooldown <= 0)
			{
				readyTicks = 0;
			}
		}
		if (!isCoolingDown() && readyTicks >= tk.renvivex.spaceteamserver.GameServer.getReadyMax())
		{
			startCooldown();
		}
	}

	public void refreshDirty() 
	{
		String state = serializeState();
		dirty = !state.equals(lastState);
		lastState = state;
	}

	public boolean hasAnyWall() 
	{
		return wallDown || wallUp || wallLeft || wallRight;
	}
	public boolean hasAnyDoor() 
	{
		return doorDown || doorUp || doorLeft || doorRight;
	}
	public boolean hasAnyOpenDoor() 
	{
		return doorOpenDown || doorOpenUp || doorOpenLeft || doorOpenRight;
	}

	/**
	 * Space is always enterable. Every other type, including BLOCKED, depends only on isPassable.
	 */
	public boolean canEnter(Direction direction) 
	{
		if (type == CellType2.SPACE)
		{
			return true;
		}
		if (!isPassable(direction))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * A side blocks only when it has a wall and its open flag is false. The door flag itself is
	 * not checked, and an unmatched direction passes.
	 */
	public boolean isPassable(Direction direction) {
		if (direction == Direction.UP)
		{
			if (this.wallUp && !doorOpenUp)
			{
				return false;
			}
		}
		else if (direction == Direction.DOWN)
		{
			if (this.wallDown && !doorOpenDown)
			{
				return false;
			}
		}
		else if (direction == Direction.LEFT)
		{
			if (this.wallLeft && !doorOpenLeft)
			{
				return false;
			}
		}
		else if (direction == Direction.RIGHT)
		{
			if (this.wallRight && !doorOpenRight)
			{
				return false;
			}
		}
		return true;
	}
	public boolean isNotBlocked() 
	{
		return type != CellType2.BLOCKED;
	}
	
	/**
	 * Sets the open flag even if no door exists on that side.
	 */
	public void openDoor(Direction direction)
	{
		if (!isShipCell())
		{
			return;
		}
		if (direction == Direction.UP)
	    {
			doorOpenUp = true;
	    }
	    else if (direction == Direction.DOWN)
	    {
	    	doorOpenDown = true;
        }
	    else if (direction == Direction.LEFT)
	    {
	    	doorOpenLeft = true;
        }
	    else if (direction == Direction.RIGHT)
	    {
	    	doorOpenRight = true;
        }
	}

	public void closeDoor(Direction direction)
	{
		if (!isShipCell())
		{
			return;
		}
		if (direction == Direction.UP)
	    {
			doorOpenUp = false;
	    }
	    else if (direction == Direction.DOWN)
	    {
	    	doorOpenDown = false;
        }
	    else if (direction == Direction.LEFT)
	    {
	    	doorOpenLeft = false;
        }
	    else if (direction == Direction.RIGHT)
	    {
	    	doorOpenRight = false;
        }
	}

	/**
	 * Opens all four sides, whatever direction is passed.
	 */
	public void openAllDoors(Direction direction)
	{
		if (!isShipCell())
		{
			return;
		}
		doorOpenUp = true;
    	doorOpenDown = true;
    	doorOpenLeft = true;
    	doorOpenRight = true;
	}

	public void closeAllDoors()
	{
		if (!isShipCell())
		{
			return;
		}
		doorOpenUp = false;
    	doorOpenDown = false;
    	doorOpenLeft = false;
    	doorOpenRight = false;
	}

	/**
	 * Returns false only for non-ship cells. Otherwise it returns true, even when that side has no
	 * door and nothing changed.
	 */
	public boolean toggleDoorOpen(Direction direction)
	{
		if (!isShipCell())
		{
			return false;
		}
		if (direction == Direction.UP && this.doorUp)
        {
            doorOpenUp = !doorOpenUp;
        }
        else if (direction == Direction.DOWN && this.doorDown)
        {
            doorOpenDown = !doorOpenDown;
        }
        else if (direction == Direction.LEFT && this.doorLeft)
        {
            doorOpenLeft = !doorOpenLeft;
        }
        else if (direction == Direction.RIGHT && this.doorRight)
        {
            doorOpenRight = !doorOpenRight;
        }
		return true;
	}

	public Ship getOccupant() 
	{
		return occupant;
	}

	public void setOccupant(Ship occupant) 
	{
		this.occupant = occupant;
	}

	/**
	 * Builds two digits. For the first, left adds 1 and right adds 2; for the second, up adds 1
	 * and down adds 2. For example, left and down walls give "12", and no walls give "00".
	 */
	public String serializeWalls() 
	{
		String info = "";
		info += ((this.wallLeft ? 1 : 0) + (this.wallRight ? 2 : 0));
		info += ((this.wallUp ? 1 : 0) + (this.wallDown ? 2 : 0));
		return info;
	}

	/**
	 * Reads the first two characters and only sets flags, never clears them. A digit 0 therefore
	 * leaves existing walls in place, so call clearWalls first to replace them.
	 */
	public void deserializeWalls(String walls) 
	{
		int val = Integer.parseInt(walls.substring(0, 1));
		if (val == 3)
		{
			this.wallLeft = true;
			this.wallRight = true;
		}
		else if (val == 2)
		{
			this.wallRight = true;
		}
		else if (val == 1)
		{
			this.wallLeft = true;
		}
		
		val = Integer.parseInt(walls.substring(1, 2));
		if (val == 3)
		{
			this.wallUp = true;
			this.wallDown = true;
		}
		else if (val == 2)
		{
			this.wallDown = true;
		}
		else if (val == 1)
		{
			this.wallUp = true;
		}
	}
	
	/**
	 * Each axis gets one digit. 0 means none or an unlisted mix, 1 first side closed only, 2
	 * second side closed only, 3 both closed, 4 first open only, 5 second open only, 6 both open,
	 * 7 first open and second closed, 8 first closed and second open. The first digit is
	 * left/right and the second is up/down. For example, a closed up door with an open down door
	 * gives a second digit of 8.
	 */
	public String serializeDoors() 
	{
		String info = "";
		int val = 0;
		if (doorLeft && !doorOpenLeft && !doorRight)
		{
			val = 1;
		}
		else if (!doorLeft && doorRight && !doorOpenRight)
		{
			val = 2;
		}
		else if (doorLeft && !doorOpenLeft &&
			doorRight && !doorOpenRight)
		{
			val = 3;
		}
		else if (doorLeft && doorOpenLeft && !doorRight)
		{
			val = 4;
		}
		else if (!doorLeft && doorRight && doorOpenRight)
		{
			val = 5;
		}
		else if (doorLeft && doorOpenLeft &&
			doorRight && doorOpenRight)
		{
			val = 6;
		}
		else if (doorLeft && doorOpenLeft &&
				doorRight && !doorOpenRight)
		{
			val = 7;
		}
		else if (doorLeft && !doorOpenLeft &&
				doorRight && doorOpenRight)
		{
			val = 8;
		}

		info += val;		
		

		val = 0;
		if (doorUp && !doorOpenUp && !doorDown)
		{
			val = 1;
		}
		else if (!doorUp && doorDown && !doorOpenDown)
		{
			val = 2;
		}
		else if (doorUp && !doorOpenUp && 
				doorDown && !doorOpenDown)
		{
			val = 3;
		}
		else if (doorUp && doorOpenUp && !doorDown)
		{
			val = 4;
		}
		else if (!doorUp && doorDown && doorOpenDown)
		{
			val = 5;
		}
		else if (doorUp && doorOpenUp && 
			doorDown && doorOpenDown)
		{
			val = 6;
		}
		else if (doorUp && doorOpenUp && 
			doorDown && !doorOpenDown)
		{
			val = 7;
		}
		else if (doorUp && !doorOpenUp && 
			doorDown && doorOpenDown)
		{
			val = 8;
		}
		
		info += val;
		return info;
	}

	/**
	 * Mirrors serializeDoors but only touches the sides a code names. Codes 1, 2, 4 and 5 leave
	 * the other side's flags alone, and 0 changes nothing.
	 */
	public void deserializeDoors(String doors) 
	{
		int val = Integer.parseInt(doors.substring(0, 1));
		if (val == 1)
		{
			this.doorLeft = true;
			this.doorOpenLeft = false;
		}
		else if (val == 2)
		{
			this.doorRight = true;
			this.doorOpenRight = false;
		}
		else if (val == 3)
		{
			this.doorLeft = true;
			this.doorRight = true;
			this.doorOpenLeft = false;
			this.doorOpenRight = false;
		}
		else if (val == 4)
		{
			this.doorLeft = true;
			this.doorOpenLeft = true;
		}
		else if (val == 5)
		{
			this.doorRight = true;
			this.doorOpenRight = true;
		}
		else if (val == 6)
		{
			this.doorLeft = true;
			this.doorRight = true;
			this.doorOpenLeft = true;
			this.doorOpenRight = true;
		}
		else if (val == 7)
		{
			this.doorLeft = true;
			this.doorRight = true;
			this.doorOpenLeft = true;
			this.doorOpenRight = false;
		}
		else if (val == 8)
		{
			this.doorLeft = true;
			this.doorRight = true;
			this.doorOpenLeft = false;
			this.doorOpenRight = true;
		}

		val = Integer.parseInt(doors.substring(1, 2));
		if (val == 1)
		{
			this.doorUp = true;
			this.doorOpenUp = false;
		}
		else if (val == 2)
		{
			this.doorDown = true;
			this.doorOpenDown = false;
		}
		else if (val == 3)
		{
			this.doorUp = true;
			this.doorDown = true;
			this.doorOpenUp = false;
			this.doorOpenDown = false;
		}
		else if (val == 4)
		{
			this.doorUp = true;
			this.doorOpenUp = true;
		}
		else if (val == 5)
		{
			this.doorDown = true;
			this.doorOpenDown = true;
		}
		else if (val == 6)
		{
			this.doorUp = true;
			this.doorDown = true;
			this.doorOpenUp = true;
			this.doorOpenDown = true;
		}
		else if (val == 7)
		{
			this.doorUp = true;
			this.doorDown = true;
			this.doorOpenUp = true;
			this.doorOpenDown = false;
		}
		else if (val == 8)
		{
			this.doorUp = true;
			this.doorDown = true;
			this.doorOpenUp = false;
			this.doorOpenDown = true;
		}
	}

	/**
	 * Covers the seven SHIP_ types. This test gates charge refills and every door open and close
	 * method.
	 */
	public boolean isShipCell() 
	{
		if (type == CellType2.SHIP_CELL
				|| type == CellType2.SHIP_BRIDGE_CELL
				|| type == CellType2.SHIP_ENERGY_CELL
				|| type == CellType2.SHIP_ENGINES_CELL
				|| type == CellType2.SHIP_HYPERDRIVE_CELL
				|| type == CellType2.SHIP_PILOTING_CELL
				|| type == CellType2.SHIP_WEAPONS_CELL)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isSpace() 
	{
		return type == CellType2.SPACE;
	}

	public boolean hasDoor(Direction dir) 
	{
		boolean result = false;
		if (dir == Direction.UP)
		{
			result = doorUp;
		}
		else if (dir == Direction.DOWN)
		{
			result = doorDown;
		}
		else if (dir == Direction.LEFT)
		{
			result = doorLeft;
		}
		else if (dir == Direction.RIGHT)
		{
			result = doorRight;
		}
		return result;
	}
	public boolean hasWall(Direction dir) 
	{
		boolean result = false;
		if (dir == Direction.UP)
		{
			result = wallUp;
		}
		else if (dir == Direction.DOWN)
		{
			result = wallDown;
		}
		else if (dir == Direction.LEFT)
		{
			result = wallLeft;
		}
		else if (dir == Direction.RIGHT)
		{
			result = wallRight;
		}
		return result;
	}
	/**
	 * A side counts as solid only with a wall and no door, whether or not that side is open.
	 */
	public boolean hasSolidWall(Direction dir) 
	{
		return hasWall(dir) && !hasDoor(dir);
	}

	/**
	 * True only if every listed side is solid. With no arguments it returns true.
	 */
	public boolean hasSolidWalls(Direction ... directions) 
	{
		for (Direction dir : directions)
		{
			if (!hasSolidWall(dir))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The result is clamped to 0..max charge. For example, charge 30 minus 50 gives 0, and a
	 * negative amount adds charge up to the max.
	 */
	public void drainCharge(int reduce) 
	{
		charge = Math.min(Math.max(0, charge - reduce), tk.renvivex.spaceteamserver.GameServer.getMaxCharge());
	}

	/**
	 * Compares the charge fraction with the server's minimum percent. With max 100 and minimum 20,
	 * a charge of 20 or more counts as powered.
	 */
	public boolean hasPower() 
	{
		return ((double)charge / tk.renvivex.spaceteamserver.GameServer.getMaxCharge() >= (double)tk.renvivex.spaceteamserver.GameServer.getMinPowerPercent() / 100);
	}
	
	/**
	 * Runs the same test against a quarter of the max charge, using integer division. With max 100
	 * and minimum 20, a charge of 5 or more qualifies, and that stops tickCooldown from counting
	 * down.
	 */
	private boolean hasEnergyToBurn() 
	{
		return ((double)charge / (tk.renvivex.spaceteamserver.GameServer.getMaxCharge() / 4) >= (double)tk.renvivex.spaceteamserver.GameServer.getMinPowerPercent() / 100);
	}

	public void resetDamage() 
	{
		armor = tk.renvivex.spaceteamserver.GameServer.getDamageDuration();
	}

	public void startCooldown() 
	{
		readyTicks = 0;
		cooldown = tk.renvivex.spaceteamserver.GameServer.getCooldownDuration();
	}
	
	public void restartCooldown() 
	{
		readyTicks = 0;
		cooldown = tk.renvivex.spaceteamserver.GameServer.getCooldownDuration();
	}

	public boolean isCoolingDown() 
	{
		return cooldown > 0;
	}

	public boolean isDamaged() 
	{
		return armor > 0;
	}

	/**
	 * Adds the server's step but caps at the max. For example, with step 3 and max 10, a value of
	 * 9 becomes 10.
	 */
	public void advanceReady() 
	{
		if (readyTicks < tk.renvivex.spaceteamserver.GameServer.getReadyMax())
		{
			readyTicks = Math.min(tk.renvivex.spaceteamserver.GameServer.getReadyMax(), readyTicks + tk.renvivex.spaceteamserver.GameServer.getReadyStep());
		}
	}

	/**
	 * Never goes below 0, whereas tickCooldown can leave a negative value.
	 */
	public void reduceCooldown(int reduce) 
	{
		cooldown = Math.max(0, cooldown - reduce);
	}

	/**
	 * Needs an occupant. A side is ready once its accumulated push is strictly greater than the
	 * occupant's doorLevelMax. An unmatched direction counts as ready.
	 */
	public boolean isPushReady(Direction dir) 
	{
		if (getOccupant() == null)
		{
			return false;
		}
		if (dir == Direction.UP)
		{
			return pushUp > getOccupant().doorLevelMax;
		}
		else if (dir == Direction.DOWN)
		{
			return pushDown > getOccupant().doorLevelMax;
		}
		else if (dir == Direction.LEFT)
		{
			return pushLeft > getOccupant().doorLevelMax;
		}
		else if (dir == Direction.RIGHT)
		{
			return pushRight > getOccupant().doorLevelMax;
		}
		
		return true;
	}

	public void resetPush(Direction dir) 
	{
		if (dir == Direction.UP)
		{
			pushUp = 0;
		}
		else if (dir == Direction.DOWN)
		{
			pushDown = 0;
		}
		else if (dir == Direction.LEFT)
		{
			pushLeft = 0;
		}
		else if (dir == Direction.RIGHT)
		{
			pushRight = 0;
		}
	}

	public void push(Direction dir, int amount) 
	{
		if (dir == Direction.UP)
		{
			pushUp += amount;
		}
		else if (dir == Direction.DOWN)
		{
			pushDown += amount;
		}
		else if (dir == Direction.LEFT)
		{
			pushLeft += amount;
		}
		else if (dir == Direction.RIGHT)
		{
			pushRight += amount;
		}
		
		// Triggers only when the occupant has a controller. An impassable side is first passed to
		// the controller's transferBetweenTiles. Then the door link is recorded, and both this
		// side's counter and the facing counter on the adjacent tile reset, so neither side
		// carries old force into the next push.
		if (getOccupant() != null && isPushReady(dir) && getOccupant().controller != null)
		{
			if (!isPassable(dir))
			{
				getOccupant().controller.transferBetweenTiles(column, row, dir, true);
			}
			getOccupant().addDoorLink(this, dir);
			resetPush(dir);
			Tile adjacent = getOccupant().controller.getAdjacentTile(this, dir);
			if (adjacent != null)
			{
				adjacent.resetPush(tk.renvivex.spaceteamserver.GameServer.opposite(dir));
			}
		}
	}

	public Vector2D getCenterPoint() 
	{
		Vector2D point = null;
		// Cells are 48 units wide, and y is flipped so that row 0 sits at the top. For example,
		// with LEVEL_SIZE 10, row 0, column 2 gives (120, 456).
		double x = column * 48 + 24;
		double y = (tk.renvivex.spaceteamserver.GameServer.settings.get("LEVEL_SIZE") - 1 - row) * 48 + 24; 
		point = new Vector2D(x, y);
		return point;
	}

	public Vector2D getRandomPoint() 
	{
		Vector2D point = null;
		Random r = new Random();
		// Each offset is 40% to 59% of the cell, or 19.2 to 28.32 units, which keeps the point
		// near the center.
		double rand1 = ((r.nextInt(20)+40))/ 100d;
		double rand2 = ((r.nextInt(20)+40))/ 100d;
		double x = column * 48 + 48 * rand1;
		double y = (tk.renvivex.spaceteamserver.GameServer.settings.get("LEVEL_SIZE") - 1 - row) * 48 + 48 * rand2; 
		point = new Vector2D(x, y);
		return point;
	}


	/**
	 * Shrinks the cell by the module's size so that a module centered anywhere inside stays within
	 * the cell. For example, a 16x16 module gives a 32x32 box starting 8 units in from the cell's
	 * corner.
	 */
	public Rectangle getInnerBounds(Crewman module) 
	{
		Vector2D center = getCenterPoint();
		return new Rectangle(
			(int)(center.x - 24 + module.width/2), 
			(int)(center.y - 24 + module.height/2), 
			48 - module.width, 48 - module.height);
	}
	
	public Rectangle getBounds() 
	{
		Vector2D center = getCenterPoint();
		return new Rectangle(
			(int)(center.x - 24), 
			(int)(center.y - 24), 
			48, 48);
	}


	public Vector2D randomPointIn(Crewman module) {
		Rectangle rect = getInnerBounds(module);
		Random r = new Random();
		double x = (double)rect.x + r.nextDouble() * rect.width;
		double y = (double)rect.y + r.nextDouble() * rect.height;
		return new Vector2D(x, y);
	}

	/**
	 * Moves 23 units toward the side, just inside the cell's 24-unit half-width. Up is +y because
	 * the rows are flipped.
	 */
	public Vector2D getNeighborPoint(Direction direction)
	{
		double x = 0;
		double y = 0;
		if (direction == Direction.RIGHT)
		{
			x = 23;
		}
		else if (direction == Direction.LEFT)
		{
			x = -23;
		}
		else if (direction == Direction.UP)
		{
			y = 23;
		}
		else if (direction == Direction.DOWN)
		{
			y = -23;
		}
		
		return getCenterPoint().translate(x, y);
	}

	/**
	 * Coarse form for refreshDirty: charge in steps of 10 and cooldown as a 0/1 flag. Charges of
	 * 47 and 45 therefore read the same.
	 */
	public String serializeState() 
	{
		String info = power + "%" + damage + "%" + charge / 10 + "%" + // 0,1,2
				armor + "%" + (cooldown > 0 ? 1 : 0) + "%";//3,4								
		return info + ";";
	}

	/**
	 * Full form, with the exact charge and cooldown values.
	 */
	public String serializeRaw() 
	{
		String info = power + "%" + damage + "%" + charge + "%" + // 0,1,2
				armor + "%" + cooldown + "%";//3,4
		
		return info + ";";
	}
}
