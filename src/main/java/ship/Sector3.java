/*
 * Models one sector of the game world: a grid of 48-pixel cells, the ships stamped into it, and an
 * entity world holding players, mobs and debris. Pixel y grows upward while grid row 0 is the top
 * edge. update runs once per tick: it advances hazard modules, ships and entities, replays timed
 * side reverts, and pushes debris, targets and ship state to connected players through
 * GameConfig.network. Ships enter through addShipAt, which finds a free spot and shares the ship's
 * own cells with the grid, and leave through removeShip; moveShip chains both and carries the
 * occupants along. Side toggles, teleports, debris drops and saving to per-sector files all work
 * on this shared grid and entity state.
 */
package ship;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelBase;
import tk.renvivex.spaceteamserver.ModelManager;
import tk.renvivex.spaceteamserver.Vector2;

public class Sector3
{

	/**
	 * Allocates a grid of i rows by j columns, so getHeight returns i and getWidth returns j, for
	 * the sector at coordinates (k, l). sectorX and sectorY are assigned before loadModules runs,
	 * because the hazard modules are chosen from the sector type at those coordinates. The entity
	 * world receives this sector while the constructor is still running.
	 */
	public Sector3(ModelManager modelmanager, int i, int j, int k, int l)
	{
		pendingActions = new ArrayList();
		messages = new ArrayList();
		trails = new ArrayList();
		server = modelmanager;
		sectorX = k;
		sectorY = l;
		tiles = new Cell[i][j];
		ships = new ArrayList();
		entities = new GameWorld(this);
		loadModules();
	}

	/**
	 * Joins the serialized form of every trail whose level is at most maxLevel, each followed by a
	 * colon. A non-empty result therefore always ends in ':' and an empty string means no trail
	 * qualified. Entries are visited from the highest list index down to index 0.
	 */
	public String getTrailSummary(int maxLevel)
	{
		String s = "";

		// iterate newest-first
		for (int i = trails.size() - 1; i >= 0; i--)
		{
			UnitSnapshot snap = trails.get(i);
			if (snap.level <= maxLevel)
			{
				s = s + snap.serialize() + ":";
			}
		}
		return s;
	}

	/**
	 * Records a jump out of this sector: the snapshot pairs the ship with the point it left from,
	 * and addTrail replaces any earlier trail of the same owner. Both methods lock this sector, so
	 * two concurrent recordJump or addTrail calls cannot interleave the remove and the insert.
	 */
	public synchronized void recordJump(Ship2 ship, Point from)
	{
		UnitSnapshot snap = new UnitSnapshot(ship, from);
		addTrail(snap);
	}

	/**
	 * Column count, read from row 0, so the grid is assumed to have at least one row.
	 */
	public int getWidth()
	{
		return tiles[0].length;
	}

	public int getHeight()
	{
		return tiles.length;
	}

	/**
	 * Sector extent in pixels at 48 pixels per tile; for example 20 columns give 960.0.
	 */
	public double getPixelWidth()
	{
		return (double) (getWidth() * 48);
	}

	public double getPixelHeight()
	{
		return (double) (getHeight() * 48);
	}

	/**
	 * Converts a pixel position to a grid cell. The row is flipped because pixel y grows upward
	 * while row 0 is the top: in a 20-row sector y = 50 gives k = 1 and then row 20 - 1 - 1 = 18.
	 * Returns null for a null position or one outside the grid. An empty slot yields a freshly
	 * created cell named "column:row" that is not stored in tiles.
	 */
	public Cell getTileAt(Vector2 vector2)
	{
		Cell sectorcell = null;
		if (vector2 != null)
		{
			// The int cast truncates toward zero, so a coordinate in (-48, 0) still maps to index
			// 0 and is not rejected.
			int i = (int) ((double) vector2.x / (double) 48);
			int k = (int) ((double) vector2.y / (double) 48);
			k = tiles.length - 1 - k;
			if (i >= 0 && k >= 0 && i < tiles[0].length && k < tiles.length)
			{
				sectorcell = tiles[k][i];
				if (sectorcell == null)
				{
					sectorcell = GameConfig.createCell(i + ":" + k);
				}
			}
		}
		return sectorcell;
	}

	/**
	 * Grid lookup by column i and row j, bounds-checked against that row's own length. Outside the
	 * grid the result is null. An empty slot gives a new space cell, built with row then column,
	 * that is not written back into tiles, so changes made on it do not persist.
	 */
	public Cell getTile(int i, int j)
	{
		Cell sectorcell = null;
		if (j >= 0 && j <= tiles.length - 1 && i >= 0 && i <= tiles[j].length - 1)
		{
			sectorcell = tiles[j][i];
			if (sectorcell == null)
			{
				sectorcell = new Cell(j, i, CellType.SPACE);
			}
		}
		return sectorcell;
	}

	/**
	 * One simulation tick, and the order matters. Hazard modules and ships update first, and
	 * destroyed ships are removed and turned into debris before the entity world ticks. Pending
	 * side reverts run after that, then the idle counter, then the target broadcast, and last the
	 * debris and ship sync to clients.
	 */
	public void update()
	{
		tickModules();
		updateShips();

		entities.tick();
		processPendingActions();
		updateIdle();
		// Each addShipAt sets spawning. While the countdown is 0, targets go out on the very next
		// tick and the countdown is reloaded to half a second of ticks; later additions then wait
		// out that countdown. At 20 ticks per second the reload is 10, which is decremented over
		// 10 ticks, and the broadcast follows on the 11th. Several ships added during one
		// countdown share one broadcast.
		if (spawning)
		{
			if (spawnCountdown > 0)
			{
				spawnCountdown--;
			} else
			{
				spawnCountdown = GameConfig.ticksPerSecond / 2;
				broadcastTargets();
				stopSpawning();
			}
		}
		syncClients();
	}

	private void tickModules()
	{
		// Each registered hazard module advances one step; tick() sits in the loop's update
		// clause, so the body is empty.
		for (Iterator iterator = modules.iterator(); iterator.hasNext(); ((TimedEvent) iterator.next()).tick())
		{

		}
	}

	/**
	 * Walks backwards so that removing entry i does not shift entries still to be visited. An
	 * entry expires into a call to applyBlockChange with the revert flag set, which toggles the
	 * side back without queuing another entry. This happens only when the cell at its (column,
	 * row) can still be entered from that side and its owner has door control.
	 */
	private void processPendingActions()
	{
		for (int i = pendingActions.size() - 1; i >= 0; i--)
		{
			Projectile2 projectile = (Projectile2) pendingActions.get(i);
			projectile.tick();
			if (projectile.isExpired())
			{
				Cell sectorcell = getTile(projectile.position.x, projectile.position.y);
				if (sectorcell != null && sectorcell.canEnter(projectile.direction) && sectorcell.getOwner() != null && sectorcell.getOwner().hasAnyDoorControl)
				{
					applyBlockChange(projectile.position.x, projectile.position.y, projectile.direction, true);
				}
				pendingActions.remove(i);
			}
		}

	}

	/**
	 * idleTicks counts consecutive ticks with no connected players, no ship running a mission AI,
	 * and debug mode off; any one of these resets it to 0.
	 */
	private void updateIdle()
	{
		if (entities.getConnectedEnemies().size() > 0 || GameConfig.debugMode || getActiveShips().size() > 0)
		{
			idleTicks = 0;
		} else
		{
			idleTicks++;
		}
	}

	/**
	 * Ships whose hasMissionAi() is true, collected from the end of ships, so the result is in
	 * reverse list order.
	 */
	public ArrayList<Ship2> getActiveShips()
	{
		ArrayList<Ship2> list = new ArrayList();
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship = ships.get(i);
			if (ship.hasMissionAi())
			{
				list.add(ship);
			}
		}

		return list;
	}

	/**
	 * Updates every ship in list order and handles a destroyed one right away, which also takes it
	 * out of ships.
	 */
	private void updateShips()
	{
		for (int i = 0; i < ships.size(); i++)
		{
			Ship2 ship = ships.get(i);
			ship.update();
			if (ship.destroyed)
			{
				handleShipDeath(ship);
			}
		}

	}

	/**
	 * Entities inside the wreck are killed first, while the grid still holds the ship's cells,
	 * because getEntitiesIn only counts entities standing on a ship cell. removeShip then clears
	 * those cells and sends the reset variant to clients. Debris is dropped at the ship's last
	 * position, and the id is recorded as removed before the global registry drops the ship.
	 */
	private void handleShipDeath(Ship2 ship)
	{
		removeOverlappingEntities(ship);
		removeShip(ship, true);
		spawnDebris(ship);
		GameConfig.removedShipIds.add(ship.id);
		GameConfig.removeShipById(ship.id);
	}

	/**
	 * Turns a destroyed ship's cargo into loose debris at its centre. Scrap of 2 or more is split
	 * into pieces, and missiles and drones each give one piece holding a fifth of the stock. Every
	 * system slot and every item slot gets an independent drop roll.
	 */
	private void spawnDebris(Ship2 ship)
	{
		if (ship.scrap > 1)
		{
			int i;
			int k;

			// Large stocks become five pieces, each worth a tenth of 75 percent: 100 scrap gives
			// (int) 7.5 = 7, so 5 pieces of 7. Smaller stocks become pieces worth 1, one per unit
			// of 75 percent: 10 scrap gives 7 pieces, and 2 scrap gives max(1, 1) = 1 piece.
			if (ship.scrap > 20)
			{
				i = (int) (((float) ship.scrap * 0.75f) / (float) 10);
				k = 5;
			} else
			{
				i = 1;
				k = Math.max(1, (int) ((float) ship.scrap * 0.75f));
			}
			for (int j = 0; j < k; j++)
			{
				// The per-piece amount goes in the same constructor slot that buildDebris fills
				// with a scrap amount.
				Player2 debris = new Player2(ship.shipName, i, 0, 0, 0);
				debris.position = ship.position.copy();
				entities.addPlayer(debris);
			}

		}
		// At least 5 missiles give one piece carrying missiles / 5 with integer division, so 12
		// missiles give 2; fewer than 5 give nothing. Drones below follow the same rule.
		if (ship.missiles >= 5)
		{
			int missileCount = ship.missiles / 5;
			Player2 missileDebris = new Player2(ship.shipName, 0, missileCount, 0, 0);
			missileDebris.position = ship.position.copy();
			entities.addPlayer(missileDebris);
		}
		if (ship.drones >= 5)
		{
			int droneCount = ship.drones / 5;
			Player2 droneDebris = new Player2(ship.shipName, 0, 0, droneCount, 0);
			droneDebris.position = ship.position.copy();
			entities.addPlayer(droneDebris);
		}
		Random random = new Random();
		if (ship.systems != null && ship.systems.size() > 0)
		{
			for (int m = ship.systems.size() - 1; m >= 0; m--)
			{
				// nextInt(100) yields 0 to 99, and the slot is skipped when the roll exceeds the
				// drop chance. A chance of 30 lets rolls 0 to 30 through, which is 31 in 100. A
				// null slot is skipped too.
				if (random.nextInt(100) > GameConfig.getSystemDropChance() || ship.systems.get(m) == null)
				{
					continue;
				}
				Player2 systemDebris = new Player2(ship.shipName);
				systemDebris.position = ship.position.copy();
				// Each passing slot adds one drop whose system is drawn at random from the whole
				// list, and createBlank gives a fresh instance. Systems flagged breakOnUninstall
				// or noUninstall produce no debris. Consumables become a debris value instead of a
				// carried system.
				ShipSystem2 system = ship.systems.get(random.nextInt(ship.systems.size())).createBlank();
				if (!system.breakOnUninstall && !system.noUninstall)
				{
					if (system instanceof ConsumableItem)
					{
						systemDebris.health = GameConfig.getConsumableValue();
					} else
					{
						systemDebris.setPilot(system);
					}
					entities.addPlayer(systemDebris);
				}
			}

		}
		if (ship.items != null && ship.items.length > 0)
		{
			for (int n = ship.items.length - 1; n >= 0; n--)
			{
				// Items use their own drop chance with the same 0 to 99 roll.
				if (random.nextInt(100) > GameConfig.getItemDropChance() || ship.getItem(n) == null)
				{
					continue;
				}
				ModelBase abase = ship.getItem(n);
				if (abase == null)
				{
					continue;
				}
				Player2 itemDebris = new Player2(ship.shipName);
				itemDebris.position = ship.position.copy();
				// Only ship systems are converted here: consumables carry half their total value
				// as debris health, and other systems are carried as a blank copy. Any other model
				// is still dropped, as debris with no system and no value set here.
				if (abase instanceof ShipSystem2)
				{
					ShipSystem2 system = ((ShipSystem2) abase).createBlank();
					if (system instanceof ConsumableItem)
					{
						itemDebris.health = ((ConsumableItem) system).totalValue() / 2;
					} else
					{
						itemDebris.setPilot(system);
					}
				}
				entities.addPlayer(itemDebris);
			}

		}
	}

	/**
	 * Kills every player and mob that getEntitiesIn places on this ship's cells.
	 */
	public void removeOverlappingEntities(Ship2 ship)
	{
		List list = getEntitiesIn(ship);
		for (int i = 0; i < list.size(); i++)
		{
			((Crewman2) list.get(i)).kill();
		}

	}

	/**
	 * Label such as X3:Y-1 for sector (3, -1).
	 */
	public String getSectorId()
	{
		return "X" + sectorX + ":Y" + sectorY;
	}

	/**
	 * Builds the debris packets once per tick and sends the same batch to every reachable player.
	 * When sync is enabled, a HyperspaceLevel instance also sends each of them a UDP packet. With
	 * sync enabled, every ship then applies its crew effects to all players with the flag false,
	 * whereas moveShip passes true.
	 */
	private void syncClients()
	{
		ArrayList<String> list = buildDebrisPackets(GameConfig.shouldBufferDebris());
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			PlayerShip playerShip = entities.enemies.get(i);
			if (playerShip.isWallReachable())
			{
				for (int j = 0; j < list.size(); j++)
				{
					GameConfig.network.sendMessage(playerShip, list.get(j));
				}
				if (GameConfig.isSyncEnabled() && this instanceof HyperspaceLevel)
				{
					GameConfig.network.sendUdpPacket(playerShip, (HyperspaceLevel) this);
				}
			}
		}

		if (GameConfig.isSyncEnabled())
		{
			for (int k = 0; k < ships.size(); k++)
			{
				((Ship2) ships.get(k)).applyCrewEffects(entities.enemies, false);
			}

		}
	}

	/**
	 * Serializes debris into strings of at most BATCH_SIZE entries, each entry followed by a
	 * colon. With flag true every debris is sent; otherwise only those reporting isDirty() are
	 * sent. For example, 250 qualifying entries give three strings holding 100, 100 and 50. The
	 * dirty state is only read here. With no qualifying entries the list is empty and nothing is
	 * sent.
	 */
	private ArrayList<String> buildDebrisPackets(boolean flag)
	{
		ArrayList<String> list = new ArrayList<String>();
		String s = "";
		int i = 0;
		for (int j = 0; j < entities.players.size(); j++)
		{
			Player2 debris = entities.players.get(j);
			if (flag || debris.isDirty())
			{
				s = s + debris.serializeBrief() + ":";
				if (++i >= BATCH_SIZE)
				{
					list.add(s);
					s = "";
					i = 0;
				}
			}
		}

		// Flushes the last partial batch; without it any tail under 100 entries would never reach
		// clients.
		if (!s.isEmpty())
		{
			list.add(s);
		}
		return list;
	}

	/**
	 * Sends the full state of one ship to each reachable player; addShipAt calls it once the ship
	 * is in the grid.
	 */
	public void notifyPlayersOfShip(Ship2 ship)
	{
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			PlayerShip playerShip = entities.enemies.get(i);
			if (playerShip.isWallReachable())
			{
				GameConfig.network.sendPlayerState(playerShip, ship);
			}
		}

	}

	/**
	 * TCP variant of broadcastBlockEvent, used by applyBlockChange. Both filter on a non-null
	 * connection rather than on isWallReachable as the other broadcasts do.
	 */
	private void sendBlockEvent(int i, int j, Direction2 direction2)
	{
		for (int k = 0; k < entities.enemies.size(); k++)
		{
			PlayerShip playerShip = entities.enemies.get(k);
			if (playerShip.connection != null)
			{
				GameConfig.network.sendPlayerMoveTcp(playerShip, i, j, direction2);
			}
		}

	}

	public void broadcastBlockEvent(int i, int j, Direction2 direction2)
	{
		for (int k = 0; k < entities.enemies.size(); k++)
		{
			PlayerShip playerShip = entities.enemies.get(k);
			if (playerShip.connection != null)
			{
				GameConfig.network.sendPlayerMove(playerShip, i, j, direction2);
			}
		}

	}

	/**
	 * Player-initiated side toggle; unlike the revert path, it may queue a timed revert.
	 */
	public void placeBlock(int i, int j, Direction2 direction2)
	{
		applyBlockChange(i, j, direction2, false);
	}

	/**
	 * Toggles side direction2 of cell (i, j) and the facing side of its neighbour. The fourth
	 * argument marks a revert coming from processPendingActions, which never queues another
	 * revert. Otherwise at most one revert is queued per call, since the neighbour's entry needs
	 * the first toggle to have returned false. In a HyperspaceLevel nothing changes unless the
	 * neighbour is a ship cell, and a side with a pending door link is left alone.
	 */
	public void applyBlockChange(int i, int j, Direction2 direction2, boolean flag1)
	{
		boolean flag = false;
		boolean flag2 = false;
		Cell sectorcell = getAdjacentTile(i, j, direction2);
		if (sectorcell == null || !sectorcell.isShipCell())
		{
			if (this instanceof HyperspaceLevel)
			{
				return;
			}
		}
		Cell sectorcell1 = getTile(i, j);
		if (sectorcell1 != null && sectorcell1.getOwner() != null && sectorcell1.getOwner().hasPendingLink(sectorcell1, direction2))
		{
			return;
		}
		if (sectorcell1 != null && sectorcell1.isInput(direction2))
		{
			flag = sectorcell1.toggleActive(direction2);
			if (!flag1 && flag && sectorcell1.canEnter(direction2) && sectorcell1.getOwner() != null && sectorcell1.getOwner().hasAnyDoorControl)
			{
				pendingActions.add(new Projectile2(GameConfig.getPendingTicks(), new Point(i, j), direction2));
			}
		}
		// The neighbour sees the change from the opposite side, so its input is checked with the
		// opposite direction.
		Direction2 direction21 = GameConfig.opposite(direction2);
		if (sectorcell != null && sectorcell.isInput(direction21))
		{
			flag2 = sectorcell.toggleActive(direction21);
			if (!flag1 && !flag && sectorcell.isOpenFrom(direction21) && sectorcell.getOwner() != null && sectorcell.getOwner().hasAnyDoorControl)
			{
				pendingActions.add(new Projectile2(GameConfig.getPendingTicks(), new Point(sectorcell.gridX, sectorcell.gridY), direction21));
			}
		}
		// Clients get a block event only when a toggle reported true. Breaches count sides facing
		// the edge of the grid or a cell not owned by the same ship. A hull door to open space
		// that opens takes its ship from 0 to 1 breach and back to 0 when it closes, and the count
		// is clamped so it never drops below 0.
		if (flag || flag2)
		{
			sendBlockEvent(i, j, direction2);
			if (flag && sectorcell1.getOwner() != null && (sectorcell == null || sectorcell.getOwner() != sectorcell1.getOwner()))
			{
				if (sectorcell1.isOpenFrom(direction2))
				{
					sectorcell1.getOwner().breaches++;
				} else
				{
					sectorcell1.getOwner().breaches = Math.max(0, sectorcell1.getOwner().breaches - 1);
				}
			}
			if (flag2 && sectorcell.getOwner() != null && (sectorcell1 == null || sectorcell1.getOwner() != sectorcell.getOwner()))
			{
				if (sectorcell.isOpenFrom(direction21))
				{
					sectorcell.getOwner().breaches++;
				} else
				{
					sectorcell.getOwner().breaches = Math.max(0, sectorcell.getOwner().breaches - 1);
				}
			}
		}
	}

	/**
	 * Places a ship with no entities to carry along, so every entity in its footprint is killed.
	 */
	public void addShip(Ship2 ship, Vector2 vector2)
	{
		addShipAt(ship, vector2, new ArrayList());
	}

	/**
	 * Places a ship near the requested pixel centre. Any ship with the same id is taken out first,
	 * so re-adding a ship replaces its earlier copy. When no free spot exists, or its corner cell
	 * is off the grid, the method logs and returns with the ship absent from the sector. Entities
	 * listed in the third argument survive the clearing of the footprint.
	 */
	public void addShipAt(Ship2 ship, Vector2 vector2, List<Crewman2> list)
	{
		removeShip(getShipById(ship.id), false);
		Vector2 vector21 = findFreePosition(ship, vector2);
		// The grid corner is the ship's top-left: the centre minus half the width, plus half the
		// height because pixel y grows upward. For a 96 by 144 pixel ship centred at (200, 300) in
		// a 20-row sector, the corner (152, 372) lands in column 3 and row 20 - 1 - 7 = 12.
		Cell sectorcell = vector21 == null ? null : getTileAt(new Vector2((double) vector21.x - ship.getPixelWidth() / (double) 2, (double) vector21.y + ship.getPixelHeight() / (double) 2));

		if (sectorcell == null)
		{
			Logger.getGlobal().info("Error: Unable to add ship " + ship.toString() + " at coords: " + vector21);
			return;
		}

		// The grid stores the ship's own Cell objects, and each one's gridX and gridY are
		// rewritten to its sector position. Every row is assumed to be as long as row 0.
		for (int i = 0; i < ship.cells.length; i++)
		{
			for (int j = 0; j < ship.cells[0].length; j++)
			{
				Cell realCell = ship.cells[i][j];
				realCell.gridX = sectorcell.gridX + j;
				realCell.gridY = sectorcell.gridY + i;
				tiles[sectorcell.gridY + i][sectorcell.gridX + j] = realCell;
			}

		}

		ship.setPosition(sectorcell.gridX, sectorcell.gridY);
		// The centre is snapped to the grid; with the example above it becomes (3 * 48 + 48, (20 -
		// 12) * 48 - 72) = (192, 312).
		ship.position = new Vector2((double) (sectorcell.gridX * 48) + ship.getPixelWidth() / (double) 2, (double) ((getHeight() - sectorcell.gridY) * 48) - ship.getPixelHeight() / (double) 2);
		ship.setSector(this);
		ships.add(ship);
		// Clearing runs after the ship is placed, so the footprint rectangle is built from the
		// snapped centre.
		clearEntitiesIn(ship, list);
		notifyPlayersOfShip(ship);
		startSpawning();
		// Sector type 0 is not added to the ship's explored points; any other type is.
		if (GameConfig.getSectorType(sectorX, sectorY) != 0)
		{
			ship.addExploredPoint(new Point(sectorX, sectorY));
		}
		ship.findPendingDoorLinks();
		ship.applyDoorLinks();
	}

	/**
	 * Only sets the flag; update does the countdown and the broadcast.
	 */
	private synchronized void startSpawning()
	{
		spawning = true;
	}

	private synchronized void stopSpawning()
	{
		spawning = false;
	}

	/**
	 * Kills mobs and players whose positions fall in the ship's pixel rectangle, centred on
	 * ship.position. Those in the given list are spared, which lets moveShip keep the crew it
	 * carries. removeAll matches by equals.
	 */
	private void clearEntitiesIn(Ship2 ship, List<Crewman2> list)
	{
		double d = ship.getPixelWidth();
		double d1 = ship.getPixelHeight();
		Rectangle rectangle = new Rectangle((int) ((double) ship.position.x - d / (double) 2), (int) ((double) ship.position.y - d1 / (double) 2), (int) d, (int) d1);
		List<Crewman2> crewmen = new ArrayList();
		crewmen.addAll(entities.meteorsInside(rectangle));
		crewmen.addAll(entities.enemiesInside(rectangle));
		crewmen.removeAll(list);
		for (Crewman2 crew : crewmen)
		{
			crew.kill();
		}

	}

	/**
	 * Sends the current list of active cell sides from getTargets to every reachable player;
	 * update calls it after ships are added.
	 */
	public void broadcastTargets()
	{
		List targets = getTargets();
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			PlayerShip playerShip = entities.enemies.get(i);
			if (playerShip.isWallReachable())
			{
				GameConfig.network.sendItemList(playerShip, targets);
			}
		}

	}

	public void sendTargetsTo(PlayerShip playerShip)
	{
		List targets = getTargets();
		GameConfig.network.sendItemList(playerShip, targets);
	}

	/**
	 * Clamps the centre so the ship fits with a one-tile margin. If that spot is blocked, it
	 * searches rings of growing offset in the eight listed directions. For a 480-pixel-wide sector
	 * and a 96-pixel ship, x = 460 becomes 480 - 48 - 48 = 384. Each bound test uses the requested
	 * point, so when the ship is wider than the sector the left-edge rule is applied last.
	 */
	private Vector2 findFreePosition(Ship2 ship, Vector2 vector2)
	{
		Vector2 vector21 = new Vector2(vector2.x, vector2.y);
		double d = ship.getPixelWidth();
		double d1 = ship.getPixelHeight();
		double d2 = getPixelWidth();
		double d3 = getPixelHeight();
		if ((double) vector2.x + d / (double) 2 > d2)
		{
			vector21.x = (float) (d2 - d / (double) 2 - (double) 48);
		}
		if ((double) vector2.x - d / (double) 2 < 0.0D)
		{
			vector21.x = (float) (d / (double) 2 + (double) 48);
		}
		if ((double) vector2.y + d1 / (double) 2 > d3)
		{
			vector21.y = (float) (d3 - d1 / (double) 2 - (double) 48);
		}
		if ((double) vector2.y - d1 / (double) 2 < 0.0D)
		{
			vector21.y = (float) (d1 / (double) 2 + (double) 48);
		}
		boolean flag = canPlaceAt(vector21, ship);
		int i = 0;
		// The ring limit is the larger sector side over the smaller ship side, plus 5. A 960 by
		// 960 sector and a 96 by 144 ship give 10 + 5 = 15. Since the limit is checked before the
		// increment, rings 1 to 16 are tried before null is returned.
		int j = (int) ((d2 <= d3 ? d3 : d2) / (double) (d >= d1 ? d1 : d)) + 5;
		// When the clamped spot is free the loop never runs and this copy is returned.
		Vector2 vector22 = vector21.copy();
		while (!flag)
		{
			if (i > j)
			{
				return null;
			}
			i++;
			// clock-face directions, tried in this order
			List<Integer> list = new ArrayList();
			list.add(9);
			list.add(3);
			list.add(12);
			list.add(6);
			list.add(11);
			list.add(2);
			list.add(5);
			list.add(8);
			for (; list.size() > 0; list.remove(0))
			{
				vector22 = offsetPosition(vector21, ship, list.get(0), i);
				flag = canPlaceAt(vector22, ship);
				if (flag)
				{
					break;
				}
			}

		}
		return vector22.copy();
	}

	/**
	 * Offsets the centre by j ship lengths plus one 48-pixel tile along each axis of the
	 * direction, with y positive upward. For a 96-pixel-wide ship, direction 9 at ring 2 moves x
	 * by -(96 * 2) - 48 = -240. Ring 0 returns an unchanged copy, and an unlisted direction adds
	 * nothing.
	 */
	private Vector2 offsetPosition(Vector2 vector2, Ship2 ship, Integer integer, int j)
	{
		Vector2 vector21 = vector2.copy();
		if (j != 0)
		{
			// integer is a clock-face direction: 12 up, 3 right, 6 down, 9 left
			Vector2 vector22 = new Vector2();
			int i = integer.intValue();
			if (i == 9)
			{
				vector22.x = (double) (ship.getPixelWidth() * (double) (-j)) - (double) 48;
			} else if (i == 3)
			{
				vector22.x = (double) (ship.getPixelWidth() * (double) j) + (double) 48;
			} else if (i == 12)
			{
				vector22.y = (double) (ship.getPixelHeight() * (double) j) + (double) 48;
			} else if (i == 6)
			{
				vector22.y = (double) (ship.getPixelHeight() * (double) (-j)) - (double) 48;
			} else if (i == 11)
			{
				vector22.x = (double) (ship.getPixelWidth() * (double) (-j)) - (double) 48;
				vector22.y = (double) (ship.getPixelHeight() * (double) j) + (double) 48;
			} else if (i == 2)
			{
				vector22.x = (double) (ship.getPixelWidth() * (double) j) + (double) 48;
				vector22.y = (double) (ship.getPixelHeight() * (double) j) + (double) 48;
			} else if (i == 5)
			{
				vector22.x = (double) (ship.getPixelWidth() * (double) j) + (double) 48;
				vector22.y = (double) (ship.getPixelHeight() * (double) (-j)) - (double) 48;
			} else if (i == 8)
			{
				vector22.x = (double) (ship.getPixelWidth() * (double) (-j)) - (double) 48;
				vector22.y = (double) (ship.getPixelHeight() * (double) (-j)) - (double) 48;
			}
			vector21.add(vector22);
		}
		return vector21;
	}

	/**
	 * True when every cell of the ship's footprint, counted from the same top-left corner
	 * addShipAt uses, is inside the grid and holds either nothing or a cell with no owner.
	 */
	private boolean canPlaceAt(Vector2 vector2, Ship2 ship)
	{
		Cell sectorcell = getTileAt(new Vector2((double) vector2.x - ship.getPixelWidth() / (double) 2, (double) vector2.y + ship.getPixelHeight() / (double) 2));
		if (sectorcell == null)
		{
			return false;
		}
		for (int i = 0; i < ship.cells.length; i++)
		{
			for (int j = 0; j < ship.cells[0].length; j++)
			{
				int k = sectorcell.gridX + j;
				int l = sectorcell.gridY + i;
				if (k < 0 || k >= tiles[0].length)
				{
					return false;
				}
				if (l < 0 || l >= tiles.length)
				{
					return false;
				}
				if (tiles[l][k] != null && tiles[l][k].getOwner() != null)
				{
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * Removes the ship from the list and nulls its footprint starting at the ship's posX and posY,
	 * then notifies connected players. They get the reset message when the second argument is
	 * true, as handleShipDeath passes, and otherwise the up message, as addShipAt and moveShip
	 * pass. A null ship does nothing.
	 */
	public void removeShip(Ship2 ship, boolean flag)
	{
		if (ship == null)
		{
			return;
		}
		ships.remove(ship);
		for (int i = 0; i < ship.cells.length; i++)
		{
			for (int j = 0; j < ship.cells[0].length; j++)
			{
				tiles[ship.posY + i][ship.posX + j] = null;
			}

		}

		for (int k = 0; k < entities.enemies.size(); k++)
		{
			PlayerShip playerShip = entities.enemies.get(k);
			if (playerShip.connection != null)
			{
				if (flag)
				{
					GameConfig.network.sendPlayerReset(playerShip, ship);
				} else
				{
					GameConfig.network.sendPlayerUp(playerShip, ship);
				}
			}
		}

	}

	/**
	 * Relocates a ship and carries its occupants. The old position is kept by reference, which
	 * stays valid because addShipAt assigns a new Vector2 instead of editing the old one.
	 * Occupants are gathered first, spared during placement, and shifted by the move's delta: a
	 * move from (192, 312) to (480, 312) adds 288 to each one's x.
	 */
	public void moveShip(Ship2 ship, Vector2 vector2)
	{
		if (ship == null)
		{
			return;
		}
		Vector2 vector21 = ship.position;
		List<Crewman2> list = getEntitiesIn(ship);
		removeShip(ship, false);
		addShipAt(ship, vector2, list);
		Vector2 vector22 = ship.position;
		for (int i = 0; i < list.size(); i++)
		{
			Crewman2 crew = list.get(i);
			crew.position.offset(vector22.x - vector21.x, vector22.y - vector21.y);
			crew.tickTasks();
		}

		// Afterwards weapons are reset, the layout string is rebuilt and crew effects are
		// reapplied to all players with the flag true.
		ship.resetWeapons();
		ship.refreshLayoutString();
		ship.applyCrewEffects(entities.enemies, true);
	}

	/**
	 * Players and then mobs whose truncated position lies in the ship's bounds and on a ship cell
	 * according to getTileAt. A null ship gives an empty list.
	 */
	public List<Crewman2> getEntitiesIn(Ship2 ship)
	{
		ArrayList<Crewman2> list = new ArrayList<Crewman2>();
		if (ship != null)
		{
			Rectangle rectangle = ship.getBounds();
			for (int i = 0; i < entities.enemies.size(); i++)
			{
				Crewman2 crew = entities.enemies.get(i);
				if (rectangle.contains(new Point((int) crew.position.x, (int) crew.position.y)) && getTileAt(crew.position).isShipCell())
				{
					list.add(crew);
				}
			}

			for (int k = 0; k < entities.meteors.size(); k++)
			{
				Crewman2 crew1 = entities.meteors.get(k);
				if (rectangle.contains(new Point((int) crew1.position.x, (int) crew1.position.y)) && getTileAt(crew1.position).isShipCell())
				{
					list.add(crew1);
				}
			}

		}
		return list;
	}

	/**
	 * Same selection as getEntitiesIn, keyed by id. Mobs are added after players, so a mob sharing
	 * a player's key replaces it.
	 */
	public Map<String, Crewman2> getEntitiesById(Ship2 ship)
	{
		Map hashmap = new HashMap<String, Crewman2>();
		if (ship != null)
		{
			Rectangle rectangle = ship.getBounds();
			for (int i = 0; i < entities.enemies.size(); i++)
			{
				Crewman2 crew = entities.enemies.get(i);
				if (rectangle.contains(new Point((int) crew.position.x, (int) crew.position.y)) && getTileAt(crew.position).isShipCell())
				{
					hashmap.put(crew.id, crew);
				}
			}

			for (int k = 0; k < entities.meteors.size(); k++)
			{
				Crewman2 crew1 = entities.meteors.get(k);
				if (rectangle.contains(new Point((int) crew1.position.x, (int) crew1.position.y)) && getTileAt(crew1.position).isShipCell())
				{
					hashmap.put(crew1.id, crew1);
				}
			}

		}
		return hashmap;
	}

	/**
	 * Same selection as getEntitiesIn, keyed by crewName, with mobs overriding players on equal
	 * names.
	 */
	public Map<String, Crewman2> getEntitiesByName(Ship2 ship)
	{
		Map hashmap = new HashMap<String, Crewman2>();
		if (ship != null)
		{
			Rectangle rectangle = ship.getBounds();
			for (int i = 0; i < entities.enemies.size(); i++)
			{
				Crewman2 crew = entities.enemies.get(i);
				if (rectangle.contains(new Point((int) crew.position.x, (int) crew.position.y)) && getTileAt(crew.position).isShipCell())
				{
					hashmap.put(crew.crewName, crew);
				}
			}

			for (int k = 0; k < entities.meteors.size(); k++)
			{
				Crewman2 crew1 = entities.meteors.get(k);
				if (rectangle.contains(new Point((int) crew1.position.x, (int) crew1.position.y)) && getTileAt(crew1.position).isShipCell())
				{
					hashmap.put(crew1.crewName, crew1);
				}
			}

		}
		return hashmap;
	}

	/**
	 * Unlike getEntitiesIn, this uses each entity's current tile rather than its position. It
	 * keeps crew or owners of this ship standing on one of its ship cells.
	 */
	public List<Crewman2> getEntitiesOnShip(Ship2 ship)
	{
		ArrayList<Crewman2> list = new ArrayList<Crewman2>();
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			Crewman2 crew = entities.enemies.get(i);
			Cell cell = crew.currentTile;
			if (ship.isCrewOrOwner(crew.crewName) && cell != null && cell.getOwner() == ship && cell.isShipCell())
			{
				list.add(crew);
			}
		}

		for (int k = 0; k < entities.meteors.size(); k++)
		{
			Crewman2 crew1 = entities.meteors.get(k);
			Cell cell1 = crew1.currentTile;
			if (ship.isCrewOrOwner(crew1.crewName) && cell1 != null && cell1.getOwner() == ship && cell1.isShipCell())
			{
				list.add(crew1);
			}
		}

		return list;
	}

	/**
	 * Reachable players who are crew or owner of this ship and stand on one of its ship cells.
	 */
	public List<PlayerShip> getPlayersOnShip(Ship2 ship)
	{
		ArrayList<PlayerShip> list = new ArrayList<PlayerShip>();
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			PlayerShip crew = entities.enemies.get(i);
			Cell cell = crew.currentTile;
			if (crew.isWallReachable() && ship.isCrewOrOwner(crew.crewName) && cell != null && cell.getOwner() == ship && cell.isShipCell())
			{
				list.add(crew);
			}
		}

		return list;
	}

	/**
	 * Like getPlayersOnShip but without the crew check, so visitors count too.
	 */
	public List<PlayerShip> getPlayersOn(Ship2 ship)
	{
		ArrayList<PlayerShip> list = new ArrayList<PlayerShip>();
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			PlayerShip playership = entities.enemies.get(i);
			Cell cell = playership.currentTile;
			if (playership.isWallReachable() && cell != null && cell.getOwner() == ship && cell.isShipCell())
			{
				list.add(playership);
			}
		}

		return list;
	}

	public List<PlayerShip> getPlayers()
	{
		return entities.getPilotedEnemies();
	}

	public PlayerShip getPlayer(String s)
	{
		return entities.findEnemy(s);
	}

	public Npc getMob(String s)
	{
		return entities.findMeteor(s);
	}

	public Npc findEntity(String s)
	{
		return entities.findMeteorByType(s);
	}

	public List<Npc> getMobsByName(String s)
	{
		return entities.findMeteorsByName(s);
	}

	public List<Npc> getMobsByType(String s)
	{
		return entities.findMeteorsByType(s);
	}

	/**
	 * Writes this sector under DataBase/Universe/X<x>Y<y>, creating the folder if needed. Ships,
	 * players, mobs, debris and trails each go to their own file. FileOutputStream truncates, so
	 * every save replaces the previous one. A write error on one entry is logged and the rest
	 * continue; failing to open a file skips only that file.
	 */
	public void save()
	{
		String s = "X" + sectorX + "Y" + sectorY;
		if (GameConfig.isLogging() && GameConfig.debugMode)
		{
			Logger.getGlobal().info("Saving sector X" + sectorX + " Y" + sectorY);
		}
		String s1 = "DataBase/Universe/" + s;
		File file = new File(s1);
		if (!file.exists() || !file.isDirectory())
		{
			file.mkdirs();
		}

		saveShips(s1);
		savePlayers(s1);
		saveMobs(s1);

		saveDebris(s1);
		saveTrails(s1);

		if (GameConfig.isLogging() && GameConfig.debugMode)
		{
			Logger.getGlobal().info("Saved sector " + s);
		}
	}

	/**
	 * One line per player as x;y;crewName; onFrame runs before the position is read.
	 */
	private void savePlayers(String s)
	{
		String s1 = "X" + sectorX + "Y" + sectorY;
		if (GameConfig.isLogging() && GameConfig.debugMode)
		{
			Logger.getGlobal().info("Saving players in sector " + s1);
		}
		FileOutputStream fileoutputstream = null;
		try
		{
			fileoutputstream = new FileOutputStream(s + "/players.dat");
			for (int i = 0; i < entities.enemies.size(); i++)
			{
				PlayerShip playerShip = entities.enemies.get(i);
				try
				{
					playerShip.onFrame();
					String s2 = playerShip.position.x + ";" + playerShip.position.y + ";" + playerShip.crewName;
					fileoutputstream.write((s2 + System.getProperty("line.separator")).getBytes());
					if (GameConfig.isLogging() && GameConfig.debugMode)
					{
						Logger.getGlobal().info("Saved player " + playerShip.crewName + " in sector " + s1 + " at pos: x" + (int) playerShip.position.x + " y" + (int) playerShip.position.y);
					}
				} catch (IOException ioexception1)
				{
					Logger.getGlobal().info("Unable to save data for player " + playerShip.crewName);
					Logger.getGlobal().info(ioexception1.getMessage());
				}
			}

			fileoutputstream.flush();
		} catch (IOException ioexception)
		{
			Logger.getGlobal().info(ioexception.getMessage());
		} finally
		{
			try
			{
				if (fileoutputstream != null)
				{
					fileoutputstream.close();
				}
			} catch (IOException ioexception2)
			{
				Logger.getGlobal().info(ioexception2.getMessage());
			}
			Object obj = null;
		}

	}

	/**
	 * One line per mob as x;y;id, after onFrame.
	 */
	private void saveMobs(String s)
	{
		String s1 = "X" + sectorX + "Y" + sectorY;
		if (GameConfig.isLogging() && GameConfig.debugMode)
		{
			Logger.getGlobal().info("Saving mobs in sector " + s1);
		}
		FileOutputStream fileoutputstream = null;
		try
		{
			fileoutputstream = new FileOutputStream(s + "/npcs.dat");
			for (int i = 0; i < entities.meteors.size(); i++)
			{
				Npc npc = entities.meteors.get(i);
				try
				{
					npc.onFrame();
					String s2 = npc.position.x + ";" + npc.position.y + ";" + npc.id;
					fileoutputstream.write((s2 + System.getProperty("line.separator")).getBytes());
					if (GameConfig.isLogging() && GameConfig.debugMode)
					{
						Logger.getGlobal().info("Saved mob " + npc.crewName + " in sector " + s1 + " at pos: x" + (int) npc.position.x + " y" + (int) npc.position.y);
					}
				} catch (IOException ioexception1)
				{
					Logger.getGlobal().info("Unable to save data for mob " + npc.crewName);
					Logger.getGlobal().info(ioexception1.getMessage());
				}
			}

			fileoutputstream.flush();
		} catch (IOException ioexception)
		{
			Logger.getGlobal().info(ioexception.getMessage());
		} finally
		{
			try
			{
				if (fileoutputstream != null)
				{
					fileoutputstream.close();
				}
			} catch (IOException ioexception2)
			{
				Logger.getGlobal().info(ioexception2.getMessage());
			}
			Object obj = null;
		}
	}

	/**
	 * One line per debris in its serializeFull form.
	 */
	private void saveDebris(String s)
	{
		String s1 = "X" + sectorX + "Y" + sectorY;
		if (GameConfig.isLogging() && GameConfig.debugMode)
		{
			Logger.getGlobal().info("Saving debris in sector " + s1);
		}
		FileOutputStream fileoutputstream = null;
		try
		{
			fileoutputstream = new FileOutputStream(s + "/debris.dat");
			for (int i = 0; i < entities.players.size(); i++)
			{
				Player2 debris = entities.players.get(i);
				try
				{
					fileoutputstream.write((debris.serializeFull() + System.getProperty("line.separator")).getBytes());
					if (GameConfig.isLogging() && GameConfig.debugMode)
					{
						Logger.getGlobal().info("Saved debris " + debris.id + " in sector " + s1 + " at pos: x" + debris.position.x + " y" + debris.position.y);
					}
				} catch (IOException ioexception1)
				{
					Logger.getGlobal().info("Unable to save data for debris " + debris.id);
					Logger.getGlobal().info(ioexception1.getMessage());
				}
			}

			fileoutputstream.flush();
		} catch (IOException ioexception)
		{
			Logger.getGlobal().info(ioexception.getMessage());
		} finally
		{
			try
			{
				if (fileoutputstream != null)
				{
					fileoutputstream.close();
				}
			} catch (IOException ioexception2)
			{
				Logger.getGlobal().info(ioexception2.getMessage());
			}
			Object obj = null;
		}

	}

	/**
	 * One line per trail in list order, in serializeWithOwner form.
	 */
	private void saveTrails(String s)
	{
		String s1 = "X" + sectorX + "Y" + sectorY;
		if (GameConfig.isLogging() && GameConfig.debugMode)
		{
			Logger.getGlobal().info("Saving trails in sector " + s1);
		}
		FileOutputStream fileoutputstream = null;
		try
		{
			fileoutputstream = new FileOutputStream(s + "/trails.dat");
			for (int i = 0; i < trails.size(); i++)
			{
				UnitSnapshot srsnapshot = trails.get(i);
				try
				{
					fileoutputstream.write((srsnapshot.serializeWithOwner() + System.getProperty("line.separator")).getBytes());
					if (GameConfig.isLogging() && GameConfig.debugMode)
					{
						Logger.getGlobal().info("Saved jump trail " + srsnapshot.name + " in sector " + s1 + " at pos: x" + srsnapshot.location.x + " y" + srsnapshot.location.y);
					}
				} catch (IOException ioexception1)
				{
					Logger.getGlobal().info("Unable to save data for jump trail " + srsnapshot.name);
					Logger.getGlobal().info(ioexception1.getMessage());
				}
			}

			fileoutputstream.flush();
		} catch (IOException ioexception)
		{
			Logger.getGlobal().info(ioexception.getMessage());
		} finally
		{
			try
			{
				if (fileoutputstream != null)
				{
					fileoutputstream.close();
				}
			} catch (IOException ioexception2)
			{
				Logger.getGlobal().info(ioexception2.getMessage());
			}
			Object obj = null;
		}

	}

	/**
	 * Destroyed or shut-down ships are skipped. Each ship saves its own file first; if that
	 * throws, its x;y;id line is not written, because the write follows in the same try.
	 */
	private void saveShips(String s)
	{
		String s1 = "X" + sectorX + "Y" + sectorY;
		if (GameConfig.isLogging() && GameConfig.debugMode)
		{
			Logger.getGlobal().info("Saving ships in sector " + s1);
		}
		FileOutputStream fileoutputstream = null;
		try
		{
			fileoutputstream = new FileOutputStream(s + "/ships.dat");
			for (int i = 0; i < ships.size(); i++)
			{
				Ship2 ship = ships.get(i);
				if (ship.destroyed || ship.shutdown)
				{
					continue;
				}
				try
				{
					ship.saveToFile();
					String s2 = ship.position.x + ";" + ship.position.y + ";" + ship.id;
					fileoutputstream.write((s2 + System.getProperty("line.separator")).getBytes());
					if (GameConfig.isLogging() && GameConfig.debugMode)
					{
						Logger.getGlobal().info("Saved ship " + ship.id + " in sector " + s1 + " at pos: x" + ship.position.x + " y" + ship.position.y);
					}
				} catch (IOException ioexception1)
				{
					Logger.getGlobal().info("Unable to save ship data for ship " + ship.id);
					Logger.getGlobal().info(ioexception1.getMessage());
				}
			}

			fileoutputstream.flush();
		} catch (IOException ioexception)
		{
			Logger.getGlobal().info(ioexception.getMessage());
		} finally
		{
			try
			{
				if (fileoutputstream != null)
				{
					fileoutputstream.close();
				}
			} catch (IOException ioexception2)
			{
				Logger.getGlobal().info(ioexception2.getMessage());
			}
			Object obj = null;
		}

	}

	/**
	 * Lists every active side of every open cell point, offset by the ship's posX and posY into
	 * grid columns and rows. One cell can contribute up to four entries, one per active side.
	 */
	public List<CellSide> getTargets()
	{
		List list = new ArrayList();
		for (int i = 0; i < ships.size(); i++)
		{
			Ship2 ship = ships.get(i);
			for (Iterator iterator = ship.getOpenCellPoints().iterator(); iterator.hasNext();)
			{
				Point point = (Point) iterator.next();
				int j = ship.posY + point.y;
				int k = ship.posX + point.x;
				Cell sectorcell = tiles[j][k];
				if (sectorcell.hasActive())
				{
					if (sectorcell.activeUp)
					{
						list.add(new CellSide(k, j, Direction2.UP.index));
					}
					if (sectorcell.activeDown)
					{
						list.add(new CellSide(k, j, Direction2.DOWN.index));
					}
					if (sectorcell.activeLeft)
					{
						list.add(new CellSide(k, j, Direction2.LEFT.index));
					}
					if (sectorcell.activeRight)
					{
						list.add(new CellSide(k, j, Direction2.RIGHT.index));
					}
				}
			}

		}

		return list;
	}

	/**
	 * Case-insensitive id match, scanned from the end, so with duplicate ids the later list entry
	 * wins. Returns null when none match.
	 */
	public Ship2 getShipById(String s)
	{
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship = ships.get(i);
			if (ship.id.equalsIgnoreCase(s))
			{
				return ship;
			}
		}

		return null;
	}

	/**
	 * Case-insensitive name match in list order; names may repeat, hence a list.
	 */
	public List<Ship2> getShipsByName(String s)
	{
		ArrayList<Ship2> list = new ArrayList<Ship2>();
		for (int i = 0; i < ships.size(); i++)
		{
			Ship2 ship = ships.get(i);
			if (ship.shipName.equalsIgnoreCase(s))
			{
				list.add(ship);
			}
		}

		return list;
	}

	/**
	 * Adds a mob and sends its status to reachable players.
	 */
	public void addMob(Npc npc)
	{
		entities.addMeteor(npc);
		notifyPlayersOfEntity(npc);
	}

	public void removeMob(Npc npc)
	{
		entities.removeMeteor(npc);
	}

	/**
	 * Adds a player and tells every reachable player about it, the newcomer included. Then
	 * removePlayerFully sends the newcomer the whole sector state.
	 */
	public void addPlayer(PlayerShip playerShip)
	{
		entities.addEnemy(playerShip);
		notifyPlayersOfPlayer(playerShip);
		removePlayerFully(playerShip);
	}

	public void removePlayer(PlayerShip playerShip)
	{
		entities.removeEnemy(playerShip);
	}

	/**
	 * Bounds test only; unlike getEntitiesIn it does not require a ship cell under the entity.
	 */
	public boolean isInside(Ship2 ship, Crewman2 crew)
	{
		return ship.getBounds().contains(new Point((int) crew.position.x, (int) crew.position.y));
	}

	/**
	 * Fires a named system of a ship found by id, but only when it is a Context reporting ready. A
	 * missing ship, a missing system, another type or an unready state does nothing.
	 */
	public void activateWeapon(String s, String s1)
	{
		Ship2 ship = getShipById(s);
		if (ship == null)
		{
			return;
		}
		ShipSystem2 system = ship.findSystemByName(s1);
		if (system == null)
		{
			return;
		}
		if (system instanceof Context context)
		{
			if (!context.isReady())
			{
				return;
			} else
			{
				context.fire();
				return;
			}
		} else
		{
			return;
		}
	}

	public void addEvent(ItemDefinition definition)
	{
		entities.addProjectile(definition);
	}

	public void addEffect(ShipTemplate2 effect)
	{
		entities.addCrate(effect);
	}

	/**
	 * Release does not check readiness.
	 */
	public void releaseWeapon(String s, String s1)
	{
		Ship2 ship = getShipById(s);
		if (ship == null)
		{
			return;
		}
		ShipSystem2 system = ship.findSystemByName(s1);
		if (system != null && system instanceof Context)
		{
			((Context) system).release();
		}
	}

	/**
	 * For each open cell with an active side, toggles every side that isOpenFrom reports open,
	 * through placeBlock. Each toggle may queue a timed revert and send clients a block event.
	 */
	public void disconnectShip(Ship2 ship)
	{
		for (Iterator iterator = ship.getOpenCellPoints().iterator(); iterator.hasNext();)
		{
			Point point = (Point) iterator.next();
			int i = ship.posY + point.y;
			int j = ship.posX + point.x;
			Cell sectorcell = tiles[i][j];
			if (sectorcell.hasActive())
			{
				if (sectorcell.isOpenFrom(Direction2.UP))
				{
					placeBlock(j, i, Direction2.UP);
				}
				if (sectorcell.isOpenFrom(Direction2.DOWN))
				{
					placeBlock(j, i, Direction2.DOWN);
				}
				if (sectorcell.isOpenFrom(Direction2.LEFT))
				{
					placeBlock(j, i, Direction2.LEFT);
				}
				if (sectorcell.isOpenFrom(Direction2.RIGHT))
				{
					placeBlock(j, i, Direction2.RIGHT);
				}
			}
		}

	}

	/**
	 * Room packet sent to every reachable player; sendPositionFlag below does the same with an
	 * extra flag.
	 */
	public void sendPosition(Vector2 vector2)
	{
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			PlayerShip playerShip = entities.enemies.get(i);
			if (playerShip.isWallReachable())
			{
				GameConfig.network.sendRoomPacket(playerShip, vector2);
			}
		}

	}

	public void sendPositionFlag(Vector2 vector2, boolean flag)
	{
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			PlayerShip playerShip = entities.enemies.get(i);
			if (playerShip.isWallReachable())
			{
				GameConfig.network.sendRoomFlag(playerShip, vector2, flag);
			}
		}

	}

	/**
	 * Reduces the offline timer by i on the cell at the position and on the neighbour one tile
	 * away in the given direction, with y positive upward. The neighbour is only touched when the
	 * first cell is open toward it. A timer already at 0 is left alone.
	 */
	public void extinguishFire(Vector2 vector2, Direction2 direction2, int i)
	{
		Cell sectorcell = getTileAt(vector2);
		Cell sectorcell1 = null;
		int j = 48;
		if (direction2 == Direction2.UP)
		{
			sectorcell1 = getTileAt(vector2.copy().offset(0.0D, j));
		} else if (direction2 == Direction2.DOWN)
		{
			sectorcell1 = getTileAt(vector2.copy().offset(0.0D, -j));
		} else if (direction2 == Direction2.RIGHT)
		{
			sectorcell1 = getTileAt(vector2.copy().offset(j, 0.0D));
		} else if (direction2 == Direction2.LEFT)
		{
			sectorcell1 = getTileAt(vector2.copy().offset(-j, 0.0D));
		}
		if (sectorcell != null && sectorcell.offlineTicks > 0)
		{
			sectorcell.reduceTimer(i);
		}
		if (sectorcell1 != null && sectorcell1.offlineTicks > 0 && sectorcell.isOpenFrom(direction2))
		{
			sectorcell1.reduceTimer(i);
		}
	}

	/**
	 * Collects the cells within Manhattan distance i of the cell at the position, a diamond:
	 * radius 2 covers 5 + 3 + 3 + 1 + 1 = 13 cells. Cells with no owner or marked as space are
	 * dropped, and the rest are grouped by owning ship. An off-grid centre gives an empty map.
	 */
	public Map<Ship2, Set<Cell>> getTilesInRadius(Vector2 vector2, int i)
	{
		Set<Cell> set = new HashSet<Cell>();
		Cell sectorcell = getTileAt(vector2);
		if (sectorcell != null)
		{
			set.add(sectorcell);
			if (i > 0)
			{
				set.addAll(getTilesInLine(sectorcell.gridX, sectorcell.gridY, i));
				// Row offsets j above and below take a line of half-width i - j, narrowing the
				// diamond toward its tips.
				for (int j = 1; j <= i; j++)
				{
					Cell sectorcell1 = getTile(sectorcell.gridX, sectorcell.gridY - j);
					if (sectorcell1 != null)
					{
						set.add(sectorcell1);
					}
					set.addAll(getTilesInLine(sectorcell.gridX, sectorcell.gridY - j, i - j));
					sectorcell1 = getTile(sectorcell.gridX, sectorcell.gridY + j);
					if (sectorcell1 != null)
					{
						set.add(sectorcell1);
					}
					set.addAll(getTilesInLine(sectorcell.gridX, sectorcell.gridY + j, i - j));
				}

			}
		}
		Map<Ship2, Set<Cell>> hashmap = new HashMap<Ship2, Set<Cell>>();
		for (Cell sectorcell2 : set)
		{
			if (sectorcell2.getOwner() == null || sectorcell2.isSpace())
			{
				continue;
			}
			// The put on each pass stores the same set again; only the first put for an owner adds
			// a key.
			Set<Cell> ownerCells = hashmap.get(sectorcell2.getOwner());
			if (ownerCells == null)
			{
				ownerCells = new HashSet<Cell>();
			}
			ownerCells.add(sectorcell2);
			hashmap.put(sectorcell2.getOwner(), ownerCells);
		}

		return hashmap;
	}

	/**
	 * Moves debris toward the ship's centre by 2 pixels per axis per call. The search area is the
	 * ship's bounds widened by tractorBeamRange tiles on each side, so range 3 adds 144 pixels.
	 * Debris named after this ship is ignored, and debris carrying a system needs advTractorBeam.
	 * Debris at (500, 300) with the centre at (400, 300) moves to (498, 300).
	 */
	public void pushDebris(Ship2 ship)
	{
		Rectangle rectangle = ship.getBounds();
		int i = ship.tractorBeamRange * 48;
		Rectangle rectangle1 = new Rectangle(rectangle.x - i, rectangle.y - i, rectangle.width + i * 2, rectangle.height + i * 2);
		Iterator iterator = entities.playersInside(rectangle1).iterator();
		// The loop ends through the break once the iterator is exhausted.
		do
		{
			if (!iterator.hasNext())
			{
				break;
			}
			Player2 debris = (Player2) iterator.next();
			if (!debris.name.equalsIgnoreCase(ship.shipName) && (!debris.hasPilot() || ship.advTractorBeam))
			{
				if (debris.position.x > ship.position.x)
				{
					debris.position.x -= 2D;
				} else if (debris.position.x < ship.position.x)
				{
					debris.position.x += 2D;
				}
				if (debris.position.y > ship.position.y)
				{
					debris.position.y -= 2D;
				} else if (debris.position.y < ship.position.y)
				{
					debris.position.y += 2D;
				}
			}
		} while (true);
	}

	public int getSectorLevel()
	{
		return GameConfig.getSectorType(sectorX, sectorY);
	}

	/**
	 * Outside a HyperspaceLevel the model becomes debris thrown from the ship's side. In every
	 * sector each player, reachable or not, gets the ship snapshot and remove messages.
	 */
	public void dropCargo(Ship2 ship, ModelBase abase, Direction2 direction2)
	{
		if (!(this instanceof HyperspaceLevel))
		{
			Player2 debris = createDebrisFromModel(ship, abase, direction2);
			entities.addPlayer(debris);
		}
		for (int i = entities.enemies.size() - 1; i >= 0; i--)
		{
			PlayerShip playerShip = entities.enemies.get(i);
			GameConfig.network.sendPlayerSnapshot(playerShip, ship);
			GameConfig.network.sendPlayerRemove(playerShip, ship);
		}

	}

	/**
	 * Removes the item first and then drops it; an empty slot does nothing.
	 */
	public void dropItem(Ship2 ship, int i, Direction2 direction2)
	{
		ModelBase abase = ship.getItem(i);
		if (abase != null)
		{
			ship.removeItem(i);
			dropCargo(ship, abase, direction2);
		}
	}

	/**
	 * Ejects scrap, clamped to the stock: with 30 scrap, a request of 50 ejects 30. Zero or
	 * negative amounts do nothing. In a HyperspaceLevel the scrap is still removed but no debris
	 * is created.
	 */
	public void launchDrones(Ship2 ship, int i, Direction2 direction2)
	{
		int j = Math.min(ship.scrap, i);
		if (j > 0)
		{
			ship.removeScrap(j);
			if (!(this instanceof HyperspaceLevel))
			{
				Player2 debris = createDebris(ship, j, direction2);
				entities.addPlayer(debris);
			}
			for (int k = 0; k < entities.enemies.size(); k++)
			{
				PlayerShip playerShip = entities.enemies.get(k);
				if (playerShip.isWallReachable())
				{
					GameConfig.network.sendPlayerSnapshot(playerShip, ship);
				}
			}

		}
	}

	/**
	 * Same as launchDrones for missiles or drones; any type other than MISSILE reads the drone
	 * stock.
	 */
	public void launchItems(Ship2 ship, DeployableType type, int i, Direction2 direction2)
	{
		int j = 0;
		if (type == DeployableType.MISSILE)
		{
			j = ship.missiles;
		} else
		{
			j = ship.drones;
		}
		int k = Math.min(j, i);
		if (k > 0)
		{
			ship.removeAmmo(type, k);
			if (!(this instanceof HyperspaceLevel))
			{
				Player2 ammo = createTypedDebris(ship, type, k, direction2);
				entities.addPlayer(ammo);
			}
			for (int l = 0; l < entities.enemies.size(); l++)
			{
				PlayerShip playerShip = entities.enemies.get(l);
				if (playerShip.isWallReachable())
				{
					GameConfig.network.sendPlayerSnapshot(playerShip, ship);
				}
			}

		}
	}

	public Player2 createDebris(Ship2 ship, int i, Direction2 direction2)
	{
		return buildDebris(ship, null, i, 0, 0, 0, direction2);
	}

	/**
	 * Missiles fill the missile slot and drones the drone slot; any other type leaves both at 0.
	 */
	private Player2 createTypedDebris(Ship2 ship, DeployableType type, int i, Direction2 direction2)
	{
		int j = 0;
		int k = 0;
		if (type == DeployableType.MISSILE)
		{
			j = i;
		}
		if (type == DeployableType.DRONE)
		{
			k = i;
		}
		return buildDebris(ship, null, 0, j, k, 0, direction2);
	}

	private Player2 createDebrisFromModel(Ship2 ship, ModelBase abase, Direction2 direction2)
	{
		return buildDebris(ship, abase, 0, 0, 0, 0, direction2);
	}

	/**
	 * Builds debris at the ship's centre and moves it to the middle of one edge. With no
	 * direction, each edge has a 25 percent chance. The constructor's velocity then keeps its
	 * size, but its sign along that axis is turned outward. With a direction, speed is 5 along it
	 * plus a sideways drift of 0 to 1.4 in steps of 0.1 with random sign. For a 96-pixel-wide ship
	 * thrown RIGHT, that is 48 pixels right of centre.
	 */
	private Player2 buildDebris(Ship2 ship, ModelBase abase, int i, int j, int k, int l, Direction2 direction2)
	{
		Player2 debris = new Player2(ship.shipName, i, j, k, l);
		debris.name = ship.shipName;
		debris.position = ship.position.copy();
		double d = ship.getPixelWidth();
		double d1 = ship.getPixelHeight();
		double d2 = 0;
		double d3 = 0;
		Random random = new Random();
		int i1 = random.nextInt(100);
		int speed = 5;
		if (direction2 == null)
		{
			if (i1 < 25)
			{
				d3 = 0 + d1 / (double) 2;
				d2 = 0;
				if (debris.velocity.y < (double) 0)
				{
					debris.velocity.y *= -1D;
				}
			} else if (i1 < 50)
			{
				d3 = 0 - d1 / (double) 2;
				d2 = 0;
				if (debris.velocity.y > (double) 0)
				{
					debris.velocity.y *= -1D;
				}
			} else if (i1 < 75)
			{
				d2 = 0 - d / (double) 2;
				d3 = 0;
				if (debris.velocity.x > (double) 0)
				{
					debris.velocity.x *= -1D;
				}
			} else
			{
				d2 = 0 + d / (double) 2;
				d3 = 0;
				if (debris.velocity.x < (double) 0)
				{
					debris.velocity.x *= -1D;
				}
			}
		} else
		{
			if (direction2 == Direction2.RIGHT)
			{
				d2 = 0 + d / (double) 2;
				d3 = 0;
				debris.velocity.y = random.nextInt(15) / 10D;
				if (debris.velocity.y != (double) 0 && random.nextBoolean())
				{
					debris.velocity.y *= -1D;
				}
				debris.velocity.x = speed;
			} else if (direction2 == Direction2.LEFT)
			{
				d3 = 0;
				d2 = 0 - d / (double) 2;
				debris.velocity.y = random.nextInt(15) / 10D;
				if (debris.velocity.y != (double) 0 && random.nextBoolean())
				{
					debris.velocity.y *= -1D;
				}
				debris.velocity.x = -speed;
			} else if (direction2 == Direction2.UP)
			{
				d3 = 0 + d1 / (double) 2;
				d2 = 0;
				debris.velocity.x = random.nextInt(15) / 10D;
				if (debris.velocity.x != (double) 0 && random.nextBoolean())
				{
					debris.velocity.x *= -1D;
				}
				debris.velocity.y = speed;
			} else
			{
				d3 = 0 - d1 / (double) 2;
				d2 = 0;
				debris.velocity.x = random.nextInt(15) / 10D;
				if (debris.velocity.x != (double) 0 && random.nextBoolean())
				{
					debris.velocity.x *= -1D;
				}
				debris.velocity.y = -speed;
			}
		}
		debris.position.offset(d2, d3);
		if (abase != null)
		{
			// A dropped system is carried as a new instance created from its key, not as the
			// original object.
			if (abase instanceof ShipSystem2)
			{
				ShipSystem2 system = ((ShipSystem2) abase);
				debris.setPilot(GameConfig.createSystem(system.key));
			}
		}
		// Health is set to the first amount, the scrap, so model, missile and drone debris built
		// here get 0.
		debris.health = i;
		return debris;
	}

	/**
	 * An owned ship wins: the scan from the end stops at the first owned ship, so the result is
	 * the owned ship with the highest index. With none owned, crew matches keep overwriting, and
	 * the one with the lowest index is returned. Returns null if neither matches.
	 */
	public Ship2 findShipAt(String s)
	{
		Ship2 ship = null;
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship1 = ships.get(i);
			if (ship1.isOwner(s))
			{
				ship = ship1;
				break;
			}
			if (ship1.hasCrewMember(s))
			{
				ship = ship1;
			}
		}

		return ship;
	}

	/**
	 * Active players whose current tile belongs to this ship; mobs are not included.
	 */
	public List<Crewman2> getDockedEntities(Ship2 ship)
	{
		ArrayList<Crewman2> list = new ArrayList<Crewman2>();
		for (int i = entities.enemies.size() - 1; i >= 0; i--)
		{
			Crewman2 crew = entities.enemies.get(i);
			if (!crew.isInactive() && crew.currentTile != null && crew.currentTile.getOwner() == ship)
			{
				list.add(crew);
			}
		}

		return list;
	}

	public void resetShipPosition(Ship2 ship)
	{
		ship.startTeleport(-1, -1);
	}

	public ArrayList<Ship2> getShipsForPlayer(PlayerShip playerShip)
	{
		return getShipsByTag(playerShip.crewName);
	}

	/**
	 * Ships owned by the player with computeValue() equal to 0 whose hull is not a platform,
	 * station or asteroid.
	 */
	public ArrayList<Ship2> getAvailableShips(PlayerShip playerShip)
	{
		ArrayList<Ship2> list = new ArrayList<Ship2>();
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship = ships.get(i);
			if (ship.isOwner(playerShip.crewName) && ship.computeValue() == 0 && ship.hullType != ObjectType.PLATFORM && ship.hullType != ObjectType.STATION && ship.hullType != ObjectType.ASTEROID)
			{
				list.add(ship);
			}
		}

		return list;
	}

	public ArrayList<Ship2> getShipsOfKind(ObjectType type)
	{
		ArrayList<Ship2> list = new ArrayList<Ship2>();
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship = ships.get(i);
			if (ship.hullType == type)
			{
				list.add(ship);
			}
		}

		return list;
	}

	public ArrayList<Ship2> getShipsOfType(Race enemytype)
	{
		ArrayList<Ship2> list = new ArrayList<Ship2>();
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship = ships.get(i);
			if (ship.blueprint == enemytype)
			{
				list.add(ship);
			}
		}

		return list;
	}

	/**
	 * Ships owned by the given name; getShipsByLabel below also accepts crew.
	 */
	public ArrayList<Ship2> getShipsByTag(String s)
	{
		ArrayList<Ship2> list = new ArrayList<Ship2>();
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship = ships.get(i);
			if (ship.isOwner(s))
			{
				list.add(ship);
			}
		}

		return list;
	}

	public ArrayList<Ship2> getShipsByLabel(String s)
	{
		ArrayList<Ship2> list = new ArrayList<Ship2>();
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship = ships.get(i);
			if (ship.isCrewOrOwner(s))
			{
				list.add(ship);
			}
		}

		return list;
	}

	public void addDebris(Player2 debris)
	{
		entities.addPlayer(debris);
	}

	public void removeEntity(PlayerShip playerShip)
	{
		entities.attachToPlayer(playerShip);
	}

	/**
	 * Keeps at most one trail per owner, with the newest at index 0. With a limit of 3 and [C, B,
	 * A], adding a new B gives [B', C, A]. Adding D then gives [D, B', C, A] and drops A. Only one
	 * entry is trimmed per call.
	 */
	public synchronized void addTrail(UnitSnapshot snapshot)
	{
		removeTrail(snapshot);
		trails.add(0, snapshot);
		if (trails.size() > GameConfig.getMaxTrails())
		{
			trails.remove(trails.size() - 1);
		}
	}

	/**
	 * Removes only the first trail with the same ownerName.
	 */
	private void removeTrail(UnitSnapshot snapshot)
	{
		for (int i = 0; i < trails.size(); i++)
		{
			UnitSnapshot snapshot1 = trails.get(i);
			if (snapshot1.ownerName.equals(snapshot.ownerName))
			{
				trails.remove(i);
				return;
			}
		}

	}

	/**
	 * Rebuilds the hazard modules for this sector's type: one per hazard type, each pointed back
	 * at this sector. Types for which createEvent returns null are skipped, and a null type list
	 * leaves no modules. Calling it again replaces the list.
	 */
	public void loadModules()
	{
		modules = new ArrayList<TimedEvent>();
		List list = GameConfig.getSectorHazardTypes(GameConfig.getSectorType(sectorX, sectorY));
		if (list != null)
		{
			for (Iterator iterator = list.iterator(); iterator.hasNext();)
			{
				HazardType2 hazardType = (HazardType2) iterator.next();
				TimedEvent timedevent = GameConfig.createEvent(hazardType);
				if (timedevent != null)
				{
					timedevent.sector = this;
					modules.add(timedevent);
				}
			}
		}
	}

	/**
	 * True when any entity that getEntitiesIn finds on the ship is a player.
	 */
	public boolean hasPlayerOn(Ship2 ship)
	{
		List crewmen = getEntitiesIn(ship);
		for (int i = crewmen.size() - 1; i >= 0; i--)
		{
			if (crewmen.get(i) instanceof PlayerShip)
			{
				return true;
			}
		}

		return false;
	}

	public int getDebrisCount()
	{
		return entities.players.size();
	}

	public int getMobCount()
	{
		return entities.meteors.size();
	}

	public int getPlayerCount()
	{
		return entities.enemies.size();
	}

	/**
	 * Visibility needs both sides to have a current tile, a gap under 144 pixels (three tiles) on
	 * each axis, and line of sight. A gap of dx 100 and dy 150 fails before line of sight is
	 * checked.
	 */
	public boolean canSee(PlayerShip playerShip, Npc npc)
	{
		if (playerShip.currentTile == null || npc.currentTile == null)
		{
			return false;
		}
		double d = 144D;
		if (Math.abs(playerShip.position.x - npc.position.x) < d && Math.abs(playerShip.position.y - npc.position.y) < d && GameConfig.hasLineOfSight(this, playerShip.position, npc.position))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Any hazard module makes every ship endangered. Otherwise danger needs another ship that is
	 * neither a safe zone nor an asteroid, together with live projectiles or a positive
	 * hazardCounter on either ship. A sector holding only this ship returns false.
	 */
	public boolean isShipInDanger(Ship2 ship)
	{
		if (!modules.isEmpty())
		{
			return true;
		}
		boolean flag = !entities.projectiles.isEmpty();
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship1 = ships.get(i);
			if (ship1 != ship && !ship1.safeZone && ship1.hullType != ObjectType.ASTEROID && (flag || ship.hazardCounter > 0 || ship1.hazardCounter > 0))
			{
				return true;
			}
		}

		return false;
	}

	public void resetShips()
	{
		for (int i = ships.size() - 1; i >= 0; i--)
		{
			Ship2 ship = ships.get(i);
			ship.drainWeaponCharge();
		}

	}

	/**
	 * A null player or cell gives true. A player on a ship cell whose ship has door control sees
	 * every cell of that same ship, matched by id. That ship must also lack a crewed owner, lack
	 * an owner, have freeSensors or count the player as crew. Anything else falls back to
	 * isTileVisible.
	 */
	public boolean canEnter(Cell sectorcell, PlayerShip playerShip)
	{
		boolean flag;
		if (playerShip != null && sectorcell != null)
		{
			Cell sectorcell1 = playerShip.currentTile;
			if (sectorcell1 != null && sectorcell1.isShipCell() && sectorcell1.getOwner() != null && sectorcell1.getOwner().hasDoorControl
					&& (!sectorcell1.getOwner().hasOwnerWithCrew() || !sectorcell1.getOwner().hasOwner() || sectorcell1.getOwner().freeSensors || sectorcell1.getOwner().hasCrewMember(playerShip.crewName))
					&& sectorcell.getOwner() != null && sectorcell.getOwner().id.equalsIgnoreCase(sectorcell1.getOwner().id))
			{
				flag = true;
			} else
			{
				flag = playerShip.isTileVisible(sectorcell.gridX, sectorcell.gridY);
			}
		} else
		{
			flag = true;
		}
		return flag;
	}

	public Cell getNeighbor(Cell sectorcell, Direction2 direction2)
	{
		return getAdjacentTile(sectorcell.gridX, sectorcell.gridY, direction2);
	}

	/**
	 * UP is row - 1, toward the top of the grid, which matches positive pixel y. A null direction
	 * or an off-grid neighbour gives null.
	 */
	public Cell getAdjacentTile(int i, int j, Direction2 direction2)
	{
		Cell sectorcell = null;
		if (direction2 == Direction2.RIGHT)
		{
			sectorcell = getTile(i + 1, j);
		} else if (direction2 == Direction2.LEFT)
		{
			sectorcell = getTile(i - 1, j);
		} else if (direction2 == Direction2.UP)
		{
			sectorcell = getTile(i, j - 1);
		} else if (direction2 == Direction2.DOWN)
		{
			sectorcell = getTile(i, j + 1);
		}
		return sectorcell;
	}

	public void recallCrewAt(Ship2 ship, Teleporter teleporter, Vector2 vector2, PlayerShip playership)
	{
		Cell sectorcell = getTileAt(vector2);
		recallCrewFrom(ship, teleporter, sectorcell, playership);
	}

	/**
	 * Pulls this ship's crew standing on the target cell back to the teleporter's position.
	 * Candidates are mobs then players, taken in that order up to the teleporter capacity: with
	 * capacity 2 and three eligible, the first two go. If the cell belongs to another ship, the
	 * requester must be crew there unless the crewman is not. Strict targeting also needs shields
	 * no higher than piercing, or freeDoors.
	 */
	public void recallCrewFrom(Ship2 ship, Teleporter teleporter, Cell sectorcell, PlayerShip playerShip)
	{
		if (sectorcell == null || !sectorcell.isPassable())
		{
			return;
		}
		Ship2 ship1 = sectorcell.getOwner();
		if (ship1 != null && ship1.cloaked)
		{
			return;
		}
		ArrayList<Crewman2> list = new ArrayList<Crewman2>();
		int i = teleporter.capacity;
		ArrayList arraylist = new ArrayList();
		arraylist.addAll(entities.meteors);
		arraylist.addAll(entities.enemies);
		for (Iterator iterator = arraylist.iterator(); iterator.hasNext();)
		{
			Crewman2 crew = (Crewman2) iterator.next();
			if (i <= 0)
			{
				break;
			}
			// && binds tighter than ||, so the last two groups apply together, and only when the
			// cell belongs to some other ship.
			if (!crew.isInactive() && crew.currentTile == sectorcell && ship.isCrewOrOwner(crew.crewName) && (ship1 == null || ship1 == ship || (playerShip == null || !ship1.isCrewOrOwner(crew.crewName) || ship1.isCrewOrOwner(playerShip.crewName)) && (!GameConfig.isStrictTargeting() || ship1.shields <= teleporter.piercing || ship1.freeDoors)))
			{
				list.add(crew);
				i--;
			}
		}

		Vector2 vector2 = ship.getSystemWorldPosition(teleporter, true);
		if (!list.isEmpty())
		{
			// Charge is consumed once per recall that moves anyone, not once per crewman.
			teleporter.consume(100D);
			for (Iterator iterator1 = list.iterator(); iterator1.hasNext();)
			{
				Crewman2 crew1 = (Crewman2) iterator1.next();
				for (int j = 0; j < entities.enemies.size(); j++)
				{
					PlayerShip playership2 = entities.enemies.get(j);
					GameConfig.network.sendMobRect(playership2, crew1, (int) crew1.position.x, (int) crew1.position.y, (int) vector2.x, (int) vector2.y);
				}

				moveEntityTo(crew1, vector2);
			}

		}
		// Debris lying in the cell is also moved to the teleporter, even when no crew came along;
		// each piece gets its own copy of the position.
		for (Iterator iterator2 = entities.playersInside(sectorcell.getBounds()).iterator(); iterator2.hasNext(); ((Player2) iterator2.next()).position = vector2.copy())
		{
		}
	}

	/**
	 * Teleports to the cell at the position. The fifth argument sends the requesting player, which
	 * takes one capacity slot. The sixth brings along entities on the teleporter cell whose ids
	 * are in the requester's flags. flag2 marks a protected target: another ship that is cloaked,
	 * or has shields above piercing without freeDoors. Only that ship's own crew may enter it.
	 */
	public void sendCrewTo(PlayerShip playerShip, Ship2 ship, Teleporter teleporter, Vector2 vector2,
							  boolean flag, boolean flag1)
	{
		Cell sectorcell = getTileAt(vector2);
		if (sectorcell == null || !sectorcell.isPassable())
		{
			return;
		}
		Ship2 ship1 = sectorcell.getOwner();
		boolean flag2 = ship1 != null && ship1 != ship && (ship1.cloaked || ship1.shields > teleporter.piercing && !ship1.freeDoors);
		if (flag2 && (playerShip == null || !ship1.isCrewOrOwner(playerShip.crewName)))
		{
			return;
		}
		// Bringing others from a ship the requester is neither crew nor owner of is refused unless
		// isSpent() is true.
		if (flag1 && playerShip != null && !ship.isCrewOrOwner(playerShip.crewName) && !teleporter.isSpent())
		{
			return;
		}
		ArrayList<Crewman2> list = new ArrayList<Crewman2>();
		int i = teleporter.capacity;
		if (flag && playerShip != null)
		{
			list.add(playerShip);
			i--;
		}
		if (i > 0 && flag1)
		{
			List<Crewman2> crewmen = getEntitiesIn(ship);
			for (Iterator iterator = crewmen.iterator(); iterator.hasNext();)
			{
				Crewman2 crew = (Crewman2) iterator.next();
				if (crew != playerShip && !crew.isInactive() && (playerShip == null || playerShip.flags.contains(crew.id)) && crew.currentTile != null && crew.currentTile.ship == teleporter)
				{
					// Into a protected target, only this ship's crew or owners are carried.
					if (flag2 && !ship.isCrewOrOwner(crew.crewName))
					{
						continue;
					}
					list.add(crew);
					i--;
					if (i <= 0)
					{
						break;
					}
				}
			}

		}
		if (!list.isEmpty())
		{
			teleporter.consume(100D);
		}
		for (Iterator iterator1 = list.iterator(); iterator1.hasNext();)
		{
			Crewman2 crew1 = (Crewman2) iterator1.next();
			// Each traveller lands at its own random point in the cell, and clients get the move
			// before the position changes.
			Vector2 vector22 = sectorcell.randomPointIn(crew1);
			for (int j = 0; j < entities.enemies.size(); j++)
			{
				PlayerShip playership2 = entities.enemies.get(j);
				GameConfig.network.sendMobRect(playership2, crew1, (int) crew1.position.x, (int) crew1.position.y, (int) vector22.x, (int) vector22.y);
			}

			moveEntityTo(crew1, vector22);
		}

	}

	/**
	 * The position is copied so that entities sent to the same point do not share one Vector2.
	 */
	private void moveEntityTo(Crewman2 crew, Vector2 vector2)
	{
		crew.releaseTool();
		crew.position = vector2.copy();
		crew.tickTasks();
	}

	private void notifyPlayersOfEntity(Crewman2 crew)
	{
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			PlayerShip playerShip = entities.enemies.get(i);
			if (playerShip.isWallReachable())
			{
				GameConfig.network.sendMobStatus(playerShip, crew);
			}
		}

	}

	/**
	 * No one leaves the sector: each active player on the ship stops work, goes idle, has its
	 * orders reset and runs its tasks.
	 */
	public void removeDockedEntities(Ship2 ship)
	{
		List list = getDockedEntities(ship);
		for (int i = 0; i < list.size(); i++)
		{
			Crewman2 crew = (Crewman2) list.get(i);
			crew.stopWork();
			crew.setIdle();
			if (crew instanceof PlayerShip)
			{
				PlayerShip playerShip = (PlayerShip) crew;
				playerShip.orders.reset();
			}
			crew.tickTasks();
		}

	}

	/**
	 * Sends the sector's full state to one player: each ship's state, crew effects, layout and
	 * position, then the targets, then every mob and every player. Only messages are sent; no list
	 * is changed.
	 */
	public void removePlayerFully(PlayerShip ship)
	{
		removePlayerFromShips(ship);
		removePlayerFromMobs(ship);
		removePlayerFromPlayers(ship);
	}

	private void removePlayerFromShips(PlayerShip playerShip)
	{
		for (int i = 0; i < ships.size(); i++)
		{
			Ship2 ship = ships.get(i);
			GameConfig.network.sendPlayerState(playerShip, ship);
			ship.applyCrewEffects(Arrays.asList(new PlayerShip[]{playerShip}), true);
			ship.refreshLayoutString();
			GameConfig.network.sendPlayerPosition(playerShip, ship);
		}

		sendTargetsTo(playerShip);
	}

	private void removePlayerFromMobs(PlayerShip playerShip)
	{
		for (int i = entities.meteors.size() - 1; i >= 0; i--)
		{
			Crewman2 crew = entities.meteors.get(i);
			GameConfig.network.sendMobStatus(playerShip, crew);
		}
	}

	private void removePlayerFromPlayers(PlayerShip playerShip)
	{
		for (int i = entities.enemies.size() - 1; i >= 0; i--)
		{
			PlayerShip playership1 = entities.enemies.get(i);
			GameConfig.network.sendPlayerSwap(playerShip, playership1);
		}

	}

	private void notifyPlayersOfPlayer(PlayerShip ship)
	{
		for (int i = 0; i < entities.enemies.size(); i++)
		{
			PlayerShip playership1 = entities.enemies.get(i);
			if (playership1.isWallReachable())
			{
				GameConfig.network.sendPlayerSwap(playership1, ship);
			}
		}

	}

	/**
	 * Ships whose bounds intersect the rectangle.
	 */
	public List<Ship2> getShipsIn(Rectangle rectangle)
	{
		ArrayList<Ship2> list = new ArrayList<Ship2>();
		for (int i = 0; i < ships.size(); i++)
		{
			Ship2 ship = ships.get(i);
			if (rectangle.intersects(ship.getBounds()))
			{
				list.add(ship);
			}
		}

		return list;
	}

	/**
	 * Cells 1 to k steps left and right on row j, left before right at each step, excluding the
	 * centre. Off-grid cells are skipped, and k of 0 or less gives an empty list.
	 */
	public List<Cell> getTilesInLine(int i, int j, int k)
	{
		ArrayList<Cell> list = new ArrayList<Cell>();
		for (int l = 1; l <= k; l++)
		{
			Cell sectorcell = getTile(i - l, j);
			if (sectorcell != null)
			{
				list.add(sectorcell);
			}
			sectorcell = getTile(i + l, j);
			if (sectorcell != null)
			{
				list.add(sectorcell);
			}
		}

		return list;
	}

	/**
	 * Read from GameConfig once, when the class is initialized.
	 */
	public static final int DEFAULT_SIZE = GameConfig.getDefaultSize();
	private static final int MIN_COUNT = 2;
	/**
	 * Debris entries per packet string in buildDebrisPackets.
	 */
	private static final int BATCH_SIZE = 100;
	protected ModelManager server;
	public int sectorX;
	public int sectorY;
	/**
	 * Indexed [row][column], with row 0 at the top edge, the largest pixel y. A null slot is empty
	 * space; occupied slots hold the placing ship's own Cell objects.
	 */
	public Cell tiles[][];
	/**
	 * entities.players holds debris (Player2), entities.meteors holds mobs (Npc) and
	 * entities.enemies holds players (PlayerShip); the count methods read these lists.
	 */
	public GameWorld entities;
	public List<TimedEvent> modules;
	public List<Ship2> ships;
	/**
	 * Consecutive quiet ticks; see updateIdle.
	 */
	public int idleTicks;
	/**
	 * Timed side reverts queued by applyBlockChange and replayed by processPendingActions.
	 */
	private List<Projectile2> pendingActions;
	public boolean changed;
	public List<String> messages;
	/**
	 * Set by addShipAt and cleared after the target broadcast. The countdown starts at 0 and is
	 * reloaded after each broadcast.
	 */
	private boolean spawning;
	private int spawnCountdown;
	/**
	 * Newest first when added through addTrail, capped at GameConfig.getMaxTrails().
	 */
	public ArrayList<UnitSnapshot> trails;
}
