/*
 * A Crewman driven by a network client. Each update it applies finished path requests to its
 * linked movement helper and advances a repair guessing task. When the client disconnects it drops
 * the connection and calls DataFiles.deleteData. It also counts down boost and cooldown timers,
 * and while connected it recomputes a per-tile visibility grid and streams map chunks. The state
 * of the current tile (fire, intruder, online system) chooses between repairing and fighting, and
 * sendUpdates compares cached last-sent values with current ones so only changes go out.
 */
package ship;

import com.esotericsoftware.kryonet.Connection;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.Candidate;
import tk.renvivex.spaceteamserver.CodeGuesser;
import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.ModelRegistry;
import tk.renvivex.spaceteamserver.Vector2D;

public class Player extends Crewman
{
	/**
	 * Set to null once the client has disconnected; canReachFightTarget checks both this field and
	 * its isConnected state.
	 */
	public Connection connection;
	/**
	 * Set by applyMove and consumed by applyPendingEvent only after its done flag is set; a newer
	 * move replaces an unfinished request.
	 */
	public PathRequest pendingEvent;
	public boolean waiting;
	/**
	 * Counted down once per update; die sets it, and sendUpdates reports it in whole seconds.
	 */
	public int cooldown;
	/**
	 * addTarget ignores any command that is currently a flag, and writeFleetFile writes one flag
	 * per line to fl.dat.
	 */
	public Set<String> flags = new HashSet<String>();
	/**
	 * Compared by reference in sendUpdates, so a new weapon instance triggers a resend even if it
	 * describes the same.
	 */
	public Weapon lastTarget;
	public ShipLinkedNpc inventory;
	/**
	 * While positive, isBoosted is true, which halves repair amount, repair speed and fight damage
	 * and doubles the death cooldown.
	 */
	public int boostTimer;
	/**
	 * Radius in tiles used by updateVisibility; two further rings beyond it are cleared.
	 */
	public int sightRange = 6;
	/**
	 * Null until startRepairTask; once set, every active update calls useHint and incoming packets
	 * submit guesses.
	 */
	private CodeGuesser repairTask;
	
	private MapDataSender network;
	private List<Message> listeners = new ArrayList<Message>();
	/**
	 * Indexed [row][column], with 1 for visible and 0 otherwise; allocated lazily by
	 * updateVisibility.
	 */
	public int[][] visibility;
	
	/**
	 * The name is trimmed before it becomes ownerName and the data directory name.
	 */
	public Player(ModelRegistry registry, Sector sector, String name, Connection connection) 
	{
		super(registry, sector, null);
		this.fireCounter = 3;
		this.name = name.trim();
		ownerName = this.name;
		this.connection = connection;
		inventory = new ShipLinkedNpc();
		inventory.setHost(this);
		network = new MapDataSender(this);
	}

	/**
	 * A finished request with a non-empty path makes the helper follow it toward the target. With
	 * no path but start identical to goal, the target is set directly; otherwise nothing moves. In
	 * every finished case the request is cleared.
	 */
	private void applyPendingEvent()
	{
		if(pendingEvent != null)
		{
			if(pendingEvent.done)
			{		
				if(pendingEvent.path != null && !pendingEvent.path.isEmpty())
				{
					inventory.followPath(pendingEvent.path);
					inventory.setGoal(pendingEvent.target);
				}
				else if(pendingEvent.start == pendingEvent.goal)
				{
					inventory.setTarget(pendingEvent.target);
				}
				pendingEvent = null;
			}
		}
	}

	/**
	 * Inactive players skip inventory clearing, path application and repair ticking, but
	 * super.update always runs. A disconnect is detected after super.update, so in the same tick
	 * canReachFightTarget is already false and the last block idles the player.
	 */
	@Override
	public void update() 
	{	
		if(!isInactive())
		{
			clearInventory();
			applyPendingEvent();
			tickRepairTask();
		}
		super.update();

		if(connection != null && !connection.isConnected())
		{
			DataFiles.deleteData(name);
			connection = null;
		}
		tickTimers();
		if(canReachFightTarget())
		{
			updateVisibility();
			syncNetwork();
		}
		if(tile != null && !isInactive() && !dying)
		{
			updateTileTasks();
		}
		if(!canReachFightTarget() && state != CrewState.IDDLE)
		{
			stopAi();
			becomeIdle();
			inventory.updateTargets();
		}	
	}

	@Override
	public void startUsingSystem() 
	{
		// The helper's target and path are cleared before the inherited handling, so no earlier
		// movement remains queued.
		if(!isInactive() && inventory != null)
		{
			inventory.clearTarget();
			inventory.clearPath();
		}
		clearInputs();
		super.startUsingSystem();
	}

	private void clearInventory()
	{
		this.inventory.clearAll();
	}
	
	private void syncNetwork() 
	{
		network.sendNextChunk();	
	}

	private void tickRepairTask()
	{
		if(repairTask != null)
		{
			repairTask.useHint();
		}	
	}
	
	private void updateTileTasks() 
	{
		// Checks run in priority order: fire, then intruder, then an online system. A crewman
		// already fighting fire re-enters repairing, while an intruder only starts a fight from
		// idle; a tile with none of these stops repairing or fire fighting.
		if(tile.isOnFire())
		{		
			if(state == CrewState.IDDLE || state == CrewState.FIGHTING_FIRE)
			{
				startRepairing();
			}
		}
		else if(tile.hasIntruder())
		{
			if(state == CrewState.IDDLE)
			{
				startFighting();
			}
		}
		else if((tile.system != null && tile.system.isOnline()))
		{
			if(state == CrewState.IDDLE || state == CrewState.FIGHTING_FIRE)
			{
				startRepairing();
			}
		}	
		else if((state == CrewState.REPAIRING || state == CrewState.FIGHTING_FIRE))
		{
			stopAi();
		}
	}

	private void tickTimers() 
	{
		if(boostTimer > 0)
		{
			boostTimer--;
		}
		if(cooldown > 0)
		{
			cooldown--;
		}
	}
	
	public void markVisibleAll()
	{
		if(world != null)
		{
			// A new Java int array is all zeros, so every tile starts hidden; rows and columns
			// come from world.tiles, or 1 by 1 without a world.
			this.visibility = new int[this.world.tiles.length][this.world.tiles[0].length];
		}
		else
		{
			this.visibility = new int[1][1];
		}
	}
	
	private void clearVisible(int x, int y)
	{
		this.visibility[y][x] = 0;
	}
	
	// Marks the tiles within sight range around the current tile and clears the ring just outside it
	private void updateVisibility()
	{
		if(this.visibility == null)
		{
			markVisibleAll();
		}
		if(this.world == null)
		{
			return;
		}
		if(this.tile == null)
		{
			return;
		}
		// tile.y becomes the row index and tile.x the column, matching visibility[row][column].
		int centreX = this.tile.y;
		int centreY = this.tile.x;
		this.visibility[centreX][centreY] = 1;
		int cells = sightRange;
		// For each ring distance x up to sightRange+2, the same row is handled at columns ±x, then
		// rows ±x at column offsets 0 to sightRange+2-x. Cells with x+y within sightRange get a
		// sight check and the rest are cleared. Example with sightRange 6 and x 3: y runs 0..5, y
		// 0..3 are checked and y 4 and 5 are cleared.
		for(int x = 1; x <= sightRange + 2;x++)
		{
			int left = centreY - x;
			int right = centreY + x;
			int above = centreX - x;
			int below = centreX + x;
			if(right >= 0 && right <= this.world.tiles[0].length - 1)
			{
				if(x > cells)
				{
					clearVisible(right, centreX);
				}
				else
				{
					markVisible(right, centreX);
				}
			}
			if(left >= 0 && left <= this.world.tiles[0].length - 1)
			{
				if(x > cells)
				{
					clearVisible(left, centreX);
				}
				else
				{
					markVisible(left, centreX);
				}
			}
			for(int y = 0; y < sightRange+3 - x; y++)
			{
				int cellLeft = centreY - y;
				int cellRight = centreY + y;
				
				if(below >= 0 && below <= this.world.tiles.length - 1)
				{
					if(cellRight >= 0 && cellRight <= this.world.tiles[0].length - 1)
					{
						if(x <= cells && y + x <= cells)
						{
							markVisible(cellRight, below );
						}
						else
						{
							clearVisible(cellRight, below );
						}
					}
					if(cellLeft >= 0 && cellLeft <= this.world.tiles[0].length - 1)
					{
						if(x <= cells && y + x <= cells)
						{
							markVisible(cellLeft, below);
						}
						else
						{
							clearVisible(cellLeft, below);
						}
					}
				}
				if(above >= 0 && above <= this.world.tiles.length - 1)
				{
					if(cellRight >= 0 && cellRight <= this.world.tiles[0].length - 1)
					{
						if(x <= cells && y + x <= cells)
						{
							markVisible(cellRight, above );
						}
						else
						{
							clearVisible(cellRight, above );
						}
					}
					if(cellLeft >= 0 && cellLeft <= this.world.tiles[0].length - 1)
					{
						if(x <= cells && y + x <= cells)
						{
							markVisible(cellLeft, above);
						}
						else
						{
							clearVisible(cellLeft, above);
						}
					}
				}
			}
		}
	}

	// Checks line of sight to one of the two sample points of the cell closest to this player
	private void markVisible(int cellX, int cellY) 
	{
		final float offsetTopLeftx = 0;
		final float offsetTopLefty = 19.2f;
		final float offsetBottomLeftx = 0;
		final float offsetBottomLefty = -19.2f;
		final float offsetTopRightx = -19.2f;
		final float offsetTopRighty = 0;
		final float offsetBottomRightx = 19.2f;
		final float offsetBottomRighty = 0;
		Candidate can1 = new Candidate();
		Candidate can2 = new Candidate();
		Candidate can3 = new Candidate();
		Candidate can4 = new Candidate();
		// Points sit 19.2 px from the centre of a 48-pixel cell, and y is flipped with
		// world.getHeight(). Example: cellX 2, cellY 1, height 10 gives centre (120, 408), so the
		// points are (120, 427.2), (120, 388.8), (100.8, 408) and (139.2, 408).
		can1.x = cellX * 48 + 24 + offsetTopLeftx;
		can1.y = (world.getHeight() - cellY) * 48 - 24 + offsetTopLefty;
		can1.distance = Math.abs(can1.x - this.position.x) + Math.abs(can1.y - this.position.y);
		
		can2.x = cellX * 48 + 24 + offsetBottomLeftx;
		can2.y = (world.getHeight() - cellY) * 48 - 24 + offsetBottomLefty;
		can2.distance = Math.abs(can2.x - this.position.x) + Math.abs(can2.y - this.position.y);
		
		can3.x = cellX * 48 + 24 + offsetTopRightx;
		can3.y = (world.getHeight() - cellY) * 48 - 24 + offsetTopRighty;
		can3.distance = Math.abs(can3.x - this.position.x) + Math.abs(can3.y - this.position.y);
		
		can4.x = cellX * 48 + 24 + offsetBottomRightx;
		can4.y = (world.getHeight() - cellY) * 48 - 24 + offsetBottomRighty;
		can4.distance = Math.abs(can4.x - this.position.x) + Math.abs(can4.y - this.position.y);
		
		
		Candidate[] ls = new Candidate[4];
		ls[0] = can1;
		ls[1] = can2;
		ls[2] = can3;
		ls[3] = can4;
		
		// Bubble sort ascending by Manhattan distance to this.position; four passes over four
		// elements fully sort them.
		for(int x = 0; x < ls.length; x++)
		{
			for(int y=0;y<ls.length-1;y++) 
			{
	            if(ls[y].distance>ls[y+1].distance)
	            {
	               Candidate temp = ls[y];
	               ls[y] = ls[y+1];
	               ls[y+1] = temp;
	            }
	    	}
		}

		// The second-closest point is tried first, and the closest only if that fails, so the last
		// check that runs decides the cell.
		if(!checkLineOfSight(cellX, cellY, new Vector2D(ls[1].x, ls[1].y)))
		{
			checkLineOfSight(cellX, cellY, new Vector2D(ls[0].x, ls[0].y));
		}
	}

	private boolean checkLineOfSight(int cellX, int cellY, Vector2D position2)
	{
		boolean result = DataFiles.hasLineOfSight(world, this.position, position2 );

		// A failed check writes 0, hiding a cell even if it was visible before.
		if(result)
		{
			visibility[cellY][cellX] = 1;
		}
		else
		{
			visibility[cellY][cellX] = 0;
		}
		return result;
	}
	
	@Override
	public void onUpdate()
	{
	}

	public void setConnection(Connection connection) 
	{
		this.connection = connection;	
	}

	@Override
	public void onSpawn() 
	{
		String dir = "DataBase/Players/"+this.name;
		// Both paths are canonicalised, so a name whose ".." segments lead outside
		// DataBase/Players fails and nothing is saved.
		if(!isInsideDir("DataBase/Players", dir))
		{
			Logger.getGlobal().info("Invalid player data path: " + dir);
			return;
		}
		super.saveData(dir);
		writeFleetFile();
	}

	private static boolean isInsideDir(String base, String path)
	{
		try
		{
			File baseDir = new File(base).getCanonicalFile();
			// Path.startsWith compares whole name elements, so a sibling such as DataBase/PlayersX
			// does not count as inside; any IOException counts as outside.
			return new File(path).getCanonicalFile().toPath().startsWith(baseDir.toPath());
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Flags are written in HashSet iteration order with the default charset, each followed by the
	 * platform line separator; fl.dat is rewritten on every call and errors are only logged.
	 */
	private void writeFleetFile() 
	{
		String s = "DataBase/Players/"+this.name;
		File f = new File(s);
		if(!f.exists())
		{
			if(!f.mkdirs())
			{
				Logger.getGlobal().info("Could not create dir " + f);
				return;
			}
		}
        s+="/fl.dat";
    	FileOutputStream fop = null;
		try 
		{
			fop = new FileOutputStream(s);
			Iterator<String> i = this.flags.iterator();
			while(i.hasNext())
			{
				String a = i.next();
				a+= System.getProperty("line.separator");
				fop.write(a.getBytes());
			}
			fop.flush();

		} 
		catch (IOException e) 
		{
			Logger.getGlobal().info(e.getMessage());
		}
		finally 
		{
			try 
			{
				if(fop != null)
				{
					fop.close();
				}
			} 
			catch (IOException e) 
			{
				Logger.getGlobal().info(e.getMessage());
			}
			fop = null;
		}	
	}

	public boolean canReachFightTarget() 
	{
		return connection != null && connection.isConnected();
	}

	public void createEmptyEvent() 
	{
		this.spawnShip = null;
		this.spawnStation = null;
	}

	@Override
	public void tryLeaveWorld()
	{
		// A connected, active player stays if the mob named partnerName is active and names this
		// player's ownerName as its own partner; in every other case it leaves.
		if(world != null && canReachFightTarget() && !isInactive())
		{
			Mob mob = world.getMobByName(partnerName);
			if(mob != null && !mob.isInactive() && mob.partnerName != null && ownerName.equals(mob.partnerName))
			{
				return;
			}
		}
		leaveWorld();
	}

	@Override
	public void leaveWorld()
	{
		if(canReachFightTarget() && isInWorld())
		{
			DataFiles.server.remove(this);
		}
		super.leaveWorld();
	}

	@Override
	public void die() 
	{
		super.die();
		clearInputs();
		// Example: a configured cooldown of 100 while boosted gives 200 ticks.
		int c = isBoosted() ? 2 : 1;
		this.cooldown = DataFiles.getCooldown()*c;
		// nextInt(100) yields 0 to 99, so a chance of 25 resets the weapon for 25 of the 100
		// values.
		if(new Random().nextInt(100) < DataFiles.getBoostChance())
		{
			setWeapon(Defaults.weapon);
		}
	}

	public boolean isVisible(int x, int y) 
	{
		// Returns false before the grid exists; x is the column, y the row, and neither is
		// bounds-checked.
		boolean v = false;
		if(this.visibility != null)
		{
			v = this.visibility[y][x] == 1 ? true : false;
		}
		return v;
	}

	public void applyTile() 
	{
		// Each call flips dying. Entering it idles the player; leaving it clears targets, then
		// joins and despawns the player on the server, in that order.
		this.dying = !this.dying;
		if(dying)
		{
			stopAi();
			becomeIdle();
		}
		else if(!dying)
		{
			clearTargets();
			clearRepairTarget();
			DataFiles.server.join(this);
			DataFiles.server.despawn(this);
		}
	}

	public void handleCommand(String text)
	{
		if(targets.contains(text))
		{
			removeTarget(text);
		}
		else
		{
			addTarget(text);
		}	
	}
	
	
	public void setTarget(String text) 
	{
		// Naming the current repair target clears it. Otherwise the system is looked up on the
		// current tile's ship, skipped without a tile or ship or when this player is crew or owner
		// there.
		if(repairTarget != null && repairTarget.name.equals(text))
		{
			clearRepairTarget();
		}
		else
		{
			if(tile == null)
			{
				return;
			}
			Ship s = tile.getShip();
			if(s == null || s.isCrewOrOwner(name))
			{
				return;
			}		
			this.repairTarget = s.getSystemByName(text);
		}
	}

	@Override
	public void onJoin() 
	{
		super.onJoin();
		DataFiles.server.join(this);
		
	}

	public void moveTo(float x, float y) 
	{
		// State is reset even when the move is then rejected.
		this.resetState();
		this.clearDialogueIfEmpty();
		if(world == null || tile == null)
		{
			return;
		}
		Vector2D pos = new Vector2D(x, y);
		Tile goal = world.getTileAt(pos);
		if(goal == null)
		{
			return;
		}
		if(goal.isNotBlocked())
		{
			// The point is clamped into the tile's inner bounds; with bounds x 100 and width 40, a
			// requested x of 150 becomes 140.
			Rectangle bounds = goal.getInnerBounds(this);
			if(pos.x < bounds.x)
			{
				pos.x = bounds.x;
			}
			if(pos.x > bounds.x + bounds.width)
			{
				pos.x = bounds.x + bounds.width;
			}
			if(pos.y < bounds.y)
			{
				pos.y = bounds.y;
			}
			if(pos.y > bounds.y + bounds.height)
			{
				pos.y = bounds.y + bounds.height;
			}
			applyMove(goal, pos);
		}	
	}

	private void applyMove(Tile goal, Vector2D pos) 
	{
		pendingEvent = DataFiles.createEvent(world, this, tile, goal, pos);
		
	}

	public void startRepairTask() 
	{
		if(tile == null || tile.system == null || tile.system.isLocked || tile.getShip() == null)
		{
			return;
		}
		// Replaces any task already running.
		repairTask = new CodeGuesser(this, tile.system);
		tile.getShip().addAi((Crewman) this);
		DataFiles.server.sendRepairStart(this, repairTask, true);
	}

	public int getRepairProgress() 
	{
		// Integer percent: 3 hints used of a limit of 8 gives 300 / 8 = 37.
		return repairTask == null ? 0: (100 * repairTask.hintsUsed) / repairTask.hintLimit;
	}

	public void onPacket(Packet packet) 
	{
		if(repairTask != null)
		{
			repairTask.submitGuess(packet.text);
		}
	}

	public boolean hasFlag(String text) 
	{
		return this.flags.contains(text);
	}

	public void addFlag(String text) 
	{
		this.flags.add(text);	
	}

	public void removeFlag(String text) 
	{
		this.flags.remove(text);
	}

	public void toggleFlag(String text) 
	{
		if(this.hasFlag(text))
		{
			this.removeFlag(text);
		}
		else
		{
			this.addFlag(text);
		}	
	}

	public void clearFlags() 
	{
		flags.clear();
	}

	@Override
	public void addTarget(String command) 
	{
		if(!hasFlag(command))
		{
			super.addTarget(command);
		}	
	}

	public void findTile() 
	{
		// Requires a non-null connection.
		connection.addListener(new PacketSender(this));
		network.start();		
	}

	public synchronized List<Message> updateIdleTimer() 
	{
		// Returns the live list, not a copy.
		return this.listeners;
	}

	public synchronized void addListener(Message message) 
	{
		updateIdleTimer() .add(message);
	}

	@Override
	public void sendUpdates() 
	{
		// Each block below sends only when its cached value differs from the current one.
		if(hasMovedSincePosition())
		{
			sendPositionUpdate();
		}
		super.sendUpdates();
		boolean connected = canReachFightTarget();
		if(lastHealth != connected)
		{
			lastHealth = connected;
			broadcastUpdate(1, Boolean.valueOf(lastHealth));
		}
		// Integer division: a cooldown of 95 at 20 ticks per second reports 4.
		if(lastMoneyA != (cooldown / DataFiles.ticksPerSecond))
		{
			lastMoneyA = (cooldown / DataFiles.ticksPerSecond);
			DataFiles.server.setCooldown(this, lastMoneyA);
		}
		if(lastMoneyB != money)
		{
			lastMoneyB = money;
			sendUpdate(this, 5, lastMoneyB, false);
		}
		// Reload progress as a percent; reloadTime 50 and reloadTimer 10 give 80.
		double h = (double)(weapon.reloadTime - weapon.reloadTimer) / weapon.reloadTime;
		h *= 100;
		int result = (int) h;
		if(lastHealthB != result)
		{
			lastHealthB = result;
			sendUpdate(this, 6, lastHealthB, false);
		}
		int oxy = getRepairProgress();
		if(lastOxygenB != oxy)
		{
			lastOxygenB = oxy;
			sendUpdate(this, 7, lastOxygenB, false);
		}
		if(lastTarget != weapon)
		{
			lastTarget = weapon;
			sendUpdate(this, 2, getOwnerName(), false);
		}
		if(lastDialogueFlag != isBoosted())
		{
			lastDialogueFlag = isBoosted();
			sendUpdate(this, 9, lastDialogueFlag, true);
		}
	}

	public boolean isBoosted() 
	{
		return this.boostTimer > 0;
	}

	@Override
	public void setSpawnShip(Ship se)
	{
		// Ships without a controller are ignored silently.
		if(se == null || se.controller == null)
		{
			return;
		}
		super.setSpawnShip(se);
		DataFiles.server.sendChat(this, "SERVER", "Ship spawn set on " + se.name);
	}

	@Override
	public void setSpawnStation(Ship se) 
	{
		if(se == null || se.controller == null)
		{
			return;
		}
		super.setSpawnStation(se);
		DataFiles.server.sendChat(this, "SERVER", "Station spawn set on " + se.name);
	}

	public void clearDialogueIfEmpty() 
	{
		// Idles the player only when the helper has no path left.
		if(inventory.getPath().isEmpty())
		{
			becomeIdle();
			stopAi();
		}
		
	}

	public void resetState() 
	{
		becomeIdle();
		this.stopAi();
	}

	public String getOwnerName() 
	{
		return weapon == null ? "" : weapon.describe() ;
	}

	@Override
	protected double repairAmount() 
	{
		double baseVal = super.repairAmount();
		return isBoosted() ? baseVal / 2 : baseVal;
	}
	
	@Override
	protected double repairSpeed() 
	{
		double baseVal = super.repairSpeed();
		return isBoosted() ? baseVal / 2 : baseVal;
	}

	@Override
	protected int fightDamage() 
	{
		int baseVal = super.fightDamage();
		if(isBoosted())
		{
			// Never below 1: a base of 1 halves to 0 and is raised back to 1.
			baseVal = Math.max(1, baseVal / 2);
		}
		return baseVal;
	}
	
	@Override
	public void reset()
	{
		super.reset();
		// Each reset starts a fresh boost window.
		this.boostTimer = DataFiles.getBoostTimer();
	}
}
