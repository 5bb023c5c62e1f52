/*
 * Models one square of the level grid: its type, three sets of per-side flags (connectors, inputs,
 * active), an energy pool, and offline, charge, boost and push counters. A side can be entered
 * unless it has a connector that is not active. Pushes build up per side until they exceed the
 * owner's doorHp, which opens the door through the owner's sector. tick runs the offline countdown
 * and sends a fully charged cell offline. The encode and decode methods pack the flags into
 * two-digit strings, and getStateKey with refreshChanged flags a coarse change in state.
 */
package ship;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Random;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public class Cell {

	
	/**
	 * gridX is the column and gridY the row, but the constructors take the row first.
	 */
	public int gridX, gridY, shipIndex, cellIndex;
	public boolean connectUp= false, connectDown= false, connectLeft= false, connectRight= false, inputUp= false, inputDown= false, inputLeft= false,
			inputRight= false, activeUp= false, activeDown= false, activeLeft= false, activeRight= false;
	public CellType cellType= CellType.SPACE;
	private Ship2 owner;
	public ShipSystem2 ship;
	public int energy;
	public int offlineTicks, reloadTicks, boostTicks;
	public int pushUpCount, pushDownCount, pushLeftCount, pushRightCount;
	
	public boolean changed;
	public String lastState;
	
	/**
	 * Arguments are (row, column); swapping them silently transposes the cell.
	 */
	public Cell(int y, int x) {
		this(y,x, CellType.SPACE);
	}
	
	/**
	 * Only ship cell types start with full energy; all other types keep 0.
	 */
	public Cell(int y, int x, CellType type) {
		this.gridX= x;
		this.gridY= y;
		this.cellType= type;
		
		if(isShipCell()) {
			this.energy= GameConfig.getMaxEnergy();
		}
	}
	
	public Cell() {
		
	}
	
	//copy constructor
	public Cell(Cell cell) {
		// Copies the type, all twelve flags and the owner only; grid position, indices, counters
		// and change tracking keep their defaults, and a ship cell gets fresh maximum energy
		// instead of the source's energy.
		this.cellType= cell.cellType;
		this.connectUp= cell.connectUp;
		this.connectDown= cell.connectDown;
		this.connectLeft= cell.connectLeft;
		this.connectRight= cell.connectRight;
		this.inputUp= cell.inputUp;
		this.inputDown= cell.inputDown;
		this.inputLeft= cell.inputLeft;
		this.inputRight= cell.inputRight;
		this.activeUp= cell.activeUp;
		this.activeDown= cell.activeDown;
		this.activeLeft= cell.activeLeft;
		this.activeRight= cell.activeRight;
		this.setOwner(cell.getOwner());
		if(isShipCell()) 
			this.energy= GameConfig.getMaxEnergy();
	
	}

	/**
	 * Switching to a ship type refills energy, while switching to a non-ship type leaves energy
	 * unchanged.
	 */
	public void setCellType(CellType type) {
		this.cellType= type;
		if(isShipCell()) 
			this.energy= GameConfig.getMaxEnergy();
	}
	
	public void clearConnectors() {
		this.connectUp= false;
		this.connectDown= false;
		this.connectLeft= false;
		this.connectRight= false;
	}
	
	public void clearInputs() {
		this.inputUp= false;
		this.inputDown= false;
		this.inputLeft= false;
		this.inputRight= false;
	}
	
	public void toggleConnector(Direction2 direction) {
		if(direction== Direction2.UP)
			this.connectUp=!this.connectUp;
		else if(direction== Direction2.DOWN)
			this.connectDown=!this.connectDown;
		else if(direction== Direction2.LEFT)
			this.connectLeft=!this.connectLeft;
		else if(direction== Direction2.RIGHT)
			this.connectRight=!this.connectRight;
	}
	
	public void toggleInput(Direction2 direction) {
		if(direction== Direction2.UP)
			this.inputUp=!this.inputUp;
		else if(direction== Direction2.DOWN)
			this.inputDown=!this.inputDown;
		else if(direction== Direction2.LEFT)
			this.inputLeft=!this.inputLeft;
		else if(direction== Direction2.RIGHT)
			this.inputRight=!this.inputRight;
	}
	
	/**
	 * The offline countdown only runs while energy is below the burn threshold, so a well-supplied
	 * cell stays offline until reduceTimer shortens it. Example with offlineTicks 10 and a rate of
	 * 3: 10, 7, 4, 1, -2, after which reloadTicks is cleared.
	 */
	public void tick() {
		if(offlineTicks>0) {
			if(!hasEnergyToBurn()) {
				offlineTicks-= GameConfig.getOfflineTickRate();
			
				if(offlineTicks<=0) {
					reloadTicks= 0;
				}
			}
		}
		
		// Because reloadTicks is cleared when the countdown ends, a cell that comes back online
		// this tick does not go straight back into cooldown.
		if(!isOffline() && reloadTicks>=GameConfig.getMaxCharge() ) {
			startCooldown();
		}
		
	}
	
	/**
	 * Call this once per tick. On the first call lastState is null, so changed is true; a second
	 * call with no change in between sets changed back to false.
	 */
	public void refreshChanged() {
		String newState= getStateKey();
		changed= !newState.equals(lastState);
		lastState= newState;
	}
	
	public boolean hasConnector() {
		return connectDown || connectUp || connectLeft || connectRight;
	}
	
	public boolean hasInput() {
		return inputDown || inputUp || inputLeft || inputRight;
	}

	public boolean hasActive() {
		return activeDown || activeUp || activeLeft || activeRight;
	}
	
	public boolean canEnter(Direction2 direction) {
			// SPACE can always be entered; every other type, BLOCKED included, defers to
			// isOpenFrom.
			if(cellType==CellType.SPACE) {
				return true;
			}else {
				return isOpenFrom(direction);
			
			}

	}
	
	/**
	 * A side is closed only when it has a connector that is not active; a side without a
	 * connector, or a null direction, counts as open.
	 */
	public boolean isOpenFrom(Direction2 direction) {
		if(direction== Direction2.UP) {
			if(connectUp && !activeUp) {
				return false;
			}
		}else if(direction== Direction2.DOWN) {
			if(connectDown && !activeDown) {
				return false;
			}
		}else if(direction== Direction2.LEFT) {
			if(connectLeft && !activeLeft) {
				return false;
			}
		}else if(direction== Direction2.RIGHT) {
			if(connectRight && !activeRight) {
				return false;
			}
		}
		return true;
	}
	
	public boolean isPassable() {

		return cellType != CellType.BLOCKED;
	}
	
	/**
	 * Non-ship cells ignore activation, so their active flags stay false.
	 */
	public void activate(Direction2 d) {
		if(!isShipCell())
			return;
			
		if(d== Direction2.UP) {
			activeUp= true;
		}else if(d== Direction2.DOWN) {
			activeDown= true;
		}else if(d== Direction2.LEFT) {
			activeLeft= true;
		}else if(d== Direction2.RIGHT) {
			activeRight= true;
		}
		
	}

	public void deactivate(Direction2 d) {
		if(!isShipCell())
			return;
		if(d== Direction2.UP) {
			activeUp= false;
		}else if(d== Direction2.DOWN) {
			activeDown= false;
		}else if(d== Direction2.LEFT) {
			activeLeft= false;
		}else if(d== Direction2.RIGHT) {
			activeRight= false;
		}
	}
	
	/**
	 * Sets all four sides active whether or not they have inputs.
	 */
	public void activateAll(Direction2 cameFrom) {
		if(!isShipCell())
		return;
		
		activeUp= true;
		activeDown= true;
		activeLeft= true;
		activeRight= true;
	}
	
	public void deactivateAll() {
		if(!isShipCell())
			return;
		activeUp= false;
		activeDown= false;
		activeLeft= false;
		activeRight= false;
	}
	
	/**
	 * Only a side with an input flag flips. The result is true for any ship cell even when nothing
	 * flipped, and false only for non-ship cells.
	 */
	public boolean toggleActive(Direction2 d) {
		if(!isShipCell())
			return false;
		if(d== Direction2.UP && inputUp) {
			activeUp= !activeUp;
		}else if(d== Direction2.DOWN && inputDown) {
			activeDown= !activeDown;
		}else if(d== Direction2.LEFT && inputLeft) {
			activeLeft= !activeLeft;
		}else if(d== Direction2.RIGHT && inputRight) {
			activeRight= !activeRight;
		}
		return true;
	}

	
	public Ship2 getOwner() {
		return owner;
	}

	public void setOwner(Ship2 owner) {
		this.owner = owner;
	}
	
	/**
	 * First digit is left (1) plus right (2), second is up (1) plus down (2); the ints are summed
	 * before being turned into text. Example: left and down connectors give "1" then "2", so "12".
	 */
	public String encodeConnectors() {
		String cState= (connectLeft? 1: 0) + (connectRight? 2: 0) + "";
		cState+= (connectUp? 1: 0) + (connectDown? 2: 0);
		return cState;
	}

	/**
	 * Only sets flags to true and never clears them, so call clearConnectors first to replace the
	 * state. A 0 digit leaves both sides unchanged. Input shorter than two digits or non-numeric
	 * throws.
	 */
	public void decodeConnectors(String data) {
		int l= Integer.parseInt(data.substring(0, 1));
		if(l==3) {
			connectLeft= true;
			connectRight= true;
		}else if(l==2) {
			connectRight= true;
		}else if(l==1) {
			connectLeft= true;
		}
		
		int h= Integer.parseInt(data.substring(1, 2));
		if(h==3) {
			connectUp= true;
			connectDown= true;
		}else if(h==2) {
			connectDown= true;
		}else if(h==1) {
			connectUp= true;
		}
	}
	
	/**
	 * Per axis, 0 means no inputs; 1, 2 and 3 mean left, right or both inputs inactive; 4, 5 and 6
	 * mean the same inputs active; 7 means left active and right inactive; 8 is the reverse.
	 * Active flags on sides without an input are not encoded. Example: up input active and down
	 * input inactive gives 7 for the second digit.
	 */
	public String encodeActive() {
		String aState= "";
		int state= 0;
		if(inputLeft && !activeLeft && !inputRight)
			state= 1;
		else if(!inputLeft && inputRight && !activeRight)
			state= 2;
		else if(inputLeft && !activeLeft && inputRight && !activeRight)
			state= 3;
		else if(inputLeft && activeLeft && !inputRight)
			state= 4;
		else if(!inputLeft && inputRight && activeRight)
			state= 5;
		else if(inputLeft && activeLeft && inputRight && activeRight)
			state= 6;
		else if(inputLeft && activeLeft && inputRight && !activeRight)
			state= 7;
		else if(inputLeft && !activeLeft && inputRight && activeRight)
			state= 8;
		aState+= state;
		
		state= 0;
		if(inputUp && !activeUp && !inputDown)
			state= 1;
		else if(!inputUp && inputDown && !activeDown)
			state= 2;
		else if(inputUp && !activeUp && inputDown && !activeDown)
			state= 3;
		else if(inputUp && activeUp && !inputDown)
			state= 4;
		else if(!inputUp && inputDown && activeDown)
			state= 5;
		else if(inputUp && activeUp && inputDown && activeDown)
			state= 6;
		else if(inputUp && activeUp && inputDown && !activeDown)
			state= 7;
		else if(inputUp && !activeUp && inputDown && activeDown)
			state= 8;
		aState+= state;
		
		return aState;
	}

	/**
	 * Mirrors encodeActive, but it only sets flags to true and single-side codes leave the other
	 * side untouched. Clear inputs first to get an exact restore.
	 */
	public void decodeState(String data) {
		int l= Integer.parseInt(data.substring(0, 1));
		if(l==1) {
			inputLeft= true;
			activeLeft= false;
		}else if(l==2) {
			inputRight= true;
			activeRight= false;
		}else if(l==3) {
			inputLeft= true;
			inputRight= true;
			activeLeft= false;
			activeRight= false;
		}else if(l==4) {
			inputLeft= true;
			activeLeft= true;
		}else if(l==5) {
			inputRight= true;
			activeRight= true;
		}else if(l==6) {
			inputLeft= true;
			inputRight= true;
			activeLeft= true;
			activeRight= true;
		}else if(l==7) {
			inputLeft= true;
			inputRight= true;
			activeLeft= true;
			activeRight= false;
		}else if(l==8) {
			inputLeft= true;
			inputRight= true;
			activeLeft= false;
			activeRight= true;
		}
		
		int h= Integer.parseInt(data.substring(1,2));
		if(h==1) {
			this.inputUp= true;
			this.activeUp= false;
		}else if(h==2) {
			this.inputDown= true;
			this.activeDown= false;
		}else if(h==3) {
			this.inputUp= true;
			this.inputDown= true;
			this.activeUp= false;
			this.activeDown= false;
		}else if(h==4) {
			this.inputUp= true;
			this.activeUp= true;
		}else if(h==5) {
			this.inputDown= true;
			this.activeDown= true;
		}else if(h==6) {
			this.inputUp= true;
			this.inputDown= true;
			this.activeUp= true;
			this.activeDown= true;
		}else if(h==7) {
			this.inputUp= true;
			this.inputDown= true;
			this.activeUp= true;
			this.activeDown= false;
		}else if(h==8) {
			this.inputUp= true;
			this.inputDown= true;
			this.activeUp= false;
			this.activeDown= true;
		}
	}
	
	/**
	 * Counts seven ship types; SPACE, BLOCKED and any other type are not ship cells.
	 */
	public boolean isShipCell() {
		if(cellType== CellType.SHIP_CELL
				||cellType== CellType.SHIP_BRIDGE_CELL
				||cellType== CellType.SHIP_ENERGY_CELL
				||cellType== CellType.SHIP_ENGINES_CELL
				||cellType== CellType.SHIP_HYPERDRIVE_CELL
				||cellType== CellType.SHIP_PILOTING_CELL
				||cellType== CellType.SHIP_WEAPONS_CELL) {
			return true;
		}else {
			return false;
		}
		
	}

	
	public boolean isSpace() {
		return cellType== CellType.SPACE;
	}
	
	
	public boolean isInput(Direction2 d) {
		boolean result= false;
		if(d== Direction2.UP) {
			result= this.inputUp;
		}else if(d== Direction2.DOWN) {
			result= this.inputDown;
		}else if(d== Direction2.LEFT) {
			result= this.inputLeft;
		}else if(d== Direction2.RIGHT) {
			result= this.inputRight;
		}
		return result;
	}
	
	public boolean isConnector(Direction2 d) {
		boolean result= false;
		if(d== Direction2.UP) {
			result= this.connectUp;
		}else if(d== Direction2.DOWN) {
			result= this.connectDown;
		}else if(d== Direction2.LEFT) {
			result= this.connectLeft;
		}else if(d== Direction2.RIGHT) {
			result= this.connectRight;
		}
		return result;
	}
	
	/**
	 * An open connector is a side with a connector but no input.
	 */
	public boolean isOpenConnector(Direction2 d) {
		return isConnector(d) && !isInput(d);
	}

	/**
	 * With no directions given, the result is true.
	 */
	public boolean isAllOpen(Direction2... directions) {
		for(Direction2 d: directions) {
			if(!isOpenConnector(d)) {
				return false;
			}
		}
		return true;
	}

	public void drainEnergy(int cost) {
		// Clamps the result to 0..max, so a negative cost adds energy up to the cap. Example:
		// energy 30 and cost 50 leaves 0.
		this.energy= Math.min(Math.max(0, energy-cost), GameConfig.getMaxEnergy());
	}
	
	public boolean hasEnoughEnergy() {
		// Example: with a maximum of 100 and a minimum percent of 20, energy must be at least 20.
		return (double) energy/ GameConfig.getMaxEnergy() >= GameConfig.getMinEnergyPercent()/ 100.0;
	}
	
	private boolean hasEnergyToBurn() {
		// Uses a quarter of maximum energy (integer division) as the base, so the bar is four
		// times lower. Example: with a maximum of 100 and 20 percent, energy 5 already counts as
		// enough to burn.
		return (double) energy/ (GameConfig.getMaxEnergy()/4) >= GameConfig.getMinEnergyPercent()/ 100.0;
	}
	
	public void resetBoost() {
		boostTicks= GameConfig.getBoostTicks();
	}
	
	/**
	 * Clears charge and starts the offline countdown at the configured length.
	 */
	public void startCooldown() {
		reloadTicks= 0;
		offlineTicks= GameConfig.getOfflineTicks();
	}
	

	public void restartCooldown() {
		reloadTicks= 0;
		offlineTicks= GameConfig.getOfflineTicks();
	}
	
	public boolean isOffline() {
		return offlineTicks>0;
	}

	public boolean isBoosted() {
		return boostTicks>0;
	}
	
	public void addCharge() {
		if(reloadTicks< GameConfig.getMaxCharge()) {
			// Charge rises by the charge rate up to the cap. Example: a cap of 10 and a rate of 4
			// give 4, 8, 10.
			reloadTicks= Math.min(GameConfig.getMaxCharge(), reloadTicks+ GameConfig.getChargeRate());
		}
	}

	public void reduceTimer(int tickAmount) {
		// The timer floors at zero, unlike tick, which can take it below zero.
		offlineTicks= Math.max(0, offlineTicks- tickAmount);
	}
	
	/**
	 * The push must strictly exceed doorHp. With no owner the result is false, and a null
	 * direction gives true.
	 */
	public boolean canPush(Direction2 d) {
		if(getOwner()==null)
			return false;
		
		if(d== Direction2.UP) {
			return pushUpCount> getOwner().doorHp;
		}else if(d== Direction2.DOWN) {
			return pushDownCount> getOwner().doorHp;
		}else if(d== Direction2.LEFT) {
			return pushLeftCount> getOwner().doorHp;
		}else if(d== Direction2.RIGHT) {
			return pushRightCount> getOwner().doorHp;
		}
		return true;
	}
	
	public void resetPush(Direction2 d) {
		if(d== Direction2.UP) {
			pushUpCount= 0;
		}else if(d== Direction2.DOWN) {
			pushDownCount= 0;
		}else if(d== Direction2.LEFT) {
			pushLeftCount= 0;
		}else if(d== Direction2.RIGHT) {
			pushRightCount= 0;
		}
	}
	
	/**
	 * Adds pushPower to that side. Once the total exceeds the owner's doorHp and the owner is in a
	 * sector, a closed side is opened through the sector, a pending link is queued and the counter
	 * resets. Example: with doorHp 5, pushes of 3 reach 3, then 6, which triggers the change.
	 */
	public void push(Direction2 pushT, int pushPower) {
		if(pushT== Direction2.UP) {
			pushUpCount+= pushPower;
		}else if(pushT== Direction2.DOWN) {
			pushDownCount+= pushPower;
		}else if(pushT== Direction2.LEFT) {
			pushLeftCount+= pushPower;
		}else if(pushT== Direction2.RIGHT) {
			pushRightCount+= pushPower;
		}
		
		if(getOwner()!=null && canPush(pushT) && getOwner().sector!=null) {
			if(!isOpenFrom(pushT)) {
				getOwner().sector.applyBlockChange(gridX, gridY, pushT, true);
			}
			getOwner().addPendingLink(this, pushT);
			resetPush(pushT);
			
			// Also resets the neighbor's facing side, so the two sides of the same door start from
			// zero.
			Cell neighbor= getOwner().sector.getNeighbor(this, pushT);
			if(neighbor!=null) {
				neighbor.resetPush(GameConfig.opposite(pushT));
			}
		}
	}
	
	public Vector2 getCenter() {
		Point pos= null;
		// Cells are 48 units square and rows are flipped so that row 0 gets the highest y.
		// Example: with LEVEL_SIZE 10, the cell at column 2, row 0 has its center at (120, 456).
		double x= gridX*48+ 24;
		double y= (GameConfig.settings.get("LEVEL_SIZE")-1-gridY)*48+ 24;
		return new Vector2(x, y);
	}

	public Vector2 getRandomPosition() {
		Point pos= null;
		Random rnd= new Random();
		// nextInt(20) + 40 gives 40 to 59, so the offset stays within 0.40 to 0.59 of the cell,
		// near its middle.
		double gridXOffset= ((double)(rnd.nextInt(20)+40))/100;
		double gridYOffset= ((double)(rnd.nextInt(20)+40))/100;
		double x= gridX*48+ gridXOffset*48.0;
		double y= (GameConfig.settings.get("LEVEL_SIZE")-1-gridY)*48+ gridYOffset*48.0;
		return new Vector2(x, y);
	}
	
	//gets the area of the cell in which a crewman of the given size fits
	public Rectangle getHitbox(Crewman2 c) {
		Vector2 center= getCenter();
		// The area is shrunk by the crewman's size, starting half a size in from the corner.
		// Example: width 16 gives x from corner + 8 across 32 units, so a crewman centered
		// anywhere there stays inside the cell.
		return new Rectangle((int)(center.x-24.0+c.width/2), (int)(center.y-24.0+c.height/2),
				48-c.width,48-c.height);
	}
	
	public Rectangle getBounds() {
		Vector2 center= getCenter();
		return new Rectangle((int)(center.x-24.0), (int)(center.y-24.0),
				48, 48);
	}
	
	//returns a random position within the area of the cell that fits the given crewman
	public Vector2 randomPointIn(Crewman2 reference) {
		Rectangle hitbox= getHitbox(reference);
		Random rnd= new Random();
		// The point is uniform over the hitbox, using a new Random on each call.
		double randomX= hitbox.x+ hitbox.width*rnd.nextDouble();
		double randomY= hitbox.y+ hitbox.height*rnd.nextDouble();
		return new Vector2(randomX, randomY);
	}
	
	public Vector2 getOffsetCenter(Direction2 d) {
		// Offsets stop 23 units toward a side, one unit short of the edge at 24. UP is +y because
		// y grows upward here.
		double xOff= 0;
		double yOff= 0;
		if(d== Direction2.RIGHT) {
			xOff= 23;
		}else if(d== Direction2.LEFT) {
			xOff= -23;
		}if(d== Direction2.UP) {
			yOff= 23;
		}else if(d== Direction2.DOWN) {
			yOff= -23;
		}
		return getCenter().offset(xOff, yOff);
	}
	
	//Creates a string describing the current state of the cell,
	//used to detect whether the cell has changed.
	public String getStateKey() {
		// Energy is bucketed by tens and offline is reduced to 0 or 1, so small energy drains and
		// a running countdown do not mark the cell as changed.
		return (cellIndex+"%"+shipIndex+"%"+ energy/ 10
				+"%"+boostTicks+ "%"+(offlineTicks>0? 1 : 0)
		+"%;");
	}
	
	public String getFullStateKey() {
		// Uses exact energy and offlineTicks, unlike getStateKey.
		return (cellIndex+"%"+shipIndex+"%"
				+energy
				+"%"+boostTicks+ "%"+offlineTicks
		+"%;");
	}
	
}
