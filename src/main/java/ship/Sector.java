/*
 * Holds one sector of the universe grid: a tile map that ships are stamped into, the ships
 * themselves, and an entity manager for players, mobs, debris, effects and projectiles. Each tick,
 * update runs hazard modules, updates ships and turns destroyed ones into debris, advances
 * entities and delayed door transfers, tracks idleness, sends a delayed opening list after a
 * placement, and finally pushes debris and ship events to clients. Ships enter through
 * placeShipAt, which searches for a free spot, copies the ship's tiles into the grid and kills
 * entities underneath except exempt ones; removeShip clears those cells again, so grid cells and
 * the ships list change together. Pixel positions have y growing upward while grid rows count down
 * from the top, and getTileAt converts between them at 48 pixels per tile. save writes ships,
 * players, mobs, debris and jump trails to per-sector files.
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

import tk.renvivex.spaceteamserver.NamedParticipant;
import tk.renvivex.spaceteamserver.Vector2D;

/**
 * Several methods check whether the instance is a RemoteSector: such instances skip creating
 * ejected debris, stop a transfer when the neighbour cell is missing or not inside a ship, and
 * also send their own sector state to clients during sync.
 */
public class Sector
  {
  /**
   * Read as tiles[row][column], with row 0 at the top edge; a null cell is open space, and cells
   * covered by a placed ship hold that ship's own Tile objects.
   */
  public Tile[][] tiles;
  protected tk.renvivex.spaceteamserver.ModelRegistry server;
  public List<SectorModule> modules;
  public List<Ship> ships;
  /**
   * Coordinates of this sector in the universe grid
   */
  public int sectorX, sectorY;
  /**
   * Owns the players, mobs, debris, effects and projectiles of the sector; most entity queries
   * here read its public lists directly or delegate to it.
   */
  public EntityManager entities;
  /**
   * Read once from DataFiles when the class is initialised, so later changes to that setting do
   * not reach this constant.
   */
  public static final int defaultCapacity = tk.renvivex.spaceteamserver.DataFiles.getSectorCapacity();
  private final static int minWidth = 2, minHeight = 2, maxChunkSize = 100; //Limit the number of debris entries per sync message
  /**
   * Counts consecutive updates with no active players, no ship with a raid task and debug mode
   * off; any of these resets it to zero.
   */
  public int idleTicks;
  /**
   * Delayed auto-transfers queued by transferBetweenTiles and drained by updatePendingActions once
   * each one reports done.
   */
  private List<PendingAction> pendingActions = new ArrayList<PendingAction>();
  public boolean active;
  public List<String> messages = new ArrayList<String>();
  /**
   * Set when a ship is placed; update then sends every reachable player the current opening list
   * once spawnCountdown runs out, and clears the flag.
   */
  private boolean spawnPending;
  /**
   * Starts at zero, so the first pending refresh fires on the next update; after firing it is
   * reset to half the tick rate, which delays every later refresh.
   */
  private int spawnCountdown;
  /**
   * The newest trail sits at index 0; insertTrail keeps at most getMaxJumpTrails entries and
   * removes an older entry with the same label.
   */
  public ArrayList<ShipRecord> jumpTrails = new ArrayList<ShipRecord>();
  /**
   * Walks from the end of the list, so the oldest trail comes first; each trail at or below the
   * given level is encoded and followed by a colon, the last one included. An empty list or no
   * matching level gives an empty string.
   */
  public String getTrailNames(int level)
    {
    String s = "";
    for(int i = jumpTrails.size()-1; i >= 0; i--)
      {
      ShipRecord trail = jumpTrails.get(i);
      if(trail.level <= level)
        {
        s += trail.encode() +":";
        }
      }
    return s;
    }
  /**
   * Wraps the ship and its origin point in a ShipRecord and files it through insertTrail, under
   * the same lock.
   */
  public synchronized void addTrail(Ship ship, Point origin)
    {
    insertTrail(new ShipRecord(ship, origin));
    }
  /**
   * Sector coordinates are assigned before loadModules runs because it looks up hazards by the
   * sector type of those coordinates; the ships list and entity manager are also created first.
   */
  public Sector(tk.renvivex.spaceteamserver.ModelRegistry server, int width, int height, int sectorX, int sectorY)
    {
    super();
    this.server = server;
    this.sectorX = sectorX;
    this.sectorY = sectorY;
    this.tiles = new Tile[width][height];
    this.ships = new ArrayList<Ship>();
    this.entities = new EntityManager(this);
    loadModules();
    }
  /**
   * Number of columns, read from the inner array length; needs at least one row.
   */
  public int getWidth()
    {
    return tiles[0].length;
    }
  /**
   * Number of rows, the outer array length.
   */
  public int getHeight()
    {
    return tiles.length;
    }
  /**
   * Each tile is 48 pixels, so a 20-column sector is 960 pixels across.
   */
  public double getPixelWidth()
    {
    return getWidth() * 48;
    }
  public double getPixelHeight()
    {
    return getHeight() * 48;
    }
  /**
   * Converts a pixel position, whose y grows upward, into a grid cell whose rows count from the
   * top. With 10 rows, position (100, 50) gives column 2 and pixel row 1, which flips to row 8.
   * Casting truncates toward zero, so values just below zero still land in column 0 or the bottom
   * row. Off-grid cells and a null position give null; an empty cell is replaced by whatever
   * DataFiles.getSpaceTile returns for the "x:y" key.
   */
  public Tile getTileAt(Vector2D position)
    {
    Tile tile = null;
    if(position != null)
      {
      int x = (int)(position.x / 48.0);
      int y = (int)(position.y / 48.0);
      // Flip from upward pixel rows to top-down array rows.
      y = tiles.length - 1 - y;
      if(x < 0 || y < 0 || x >= tiles[0].length || y >= tiles.length) return null;
      tile = tiles[y][x];
      if(tile == null)
        {
        tile = tk.renvivex.spaceteamserver.DataFiles.getSpaceTile(x+":"+y);
        }
      }
    return tile;
    }
  /**
   * Takes grid coordinates directly, with no flip. Out-of-range cells give null; an empty cell
   * gives a new space Tile that is not stored in the grid, so changes made to it do not persist.
   * The Tile constructor receives y before x.
   */
  public Tile getTile(int x, int y)
    {
    Tile tile = null;
    if(y < 0 || y > tiles.length-1 || x < 0 || x > tiles[y].length-1) return null;
    tile = tiles[y][x];
    if(tile == null)
      {
      tile = new Tile(y, x, TileType.SPACE);
      }
    return tile;
    }
  /**
   * Ships are updated, and destroyed ones turned into debris, before the entity manager updates,
   * so wreck debris is already registered; the idle check follows, and syncing comes last so
   * clients receive the state left at the end of the tick.
   */
  public void update()
    {
    updateModules();
    handleDestroyedShips();
    entities.update();
    updatePendingActions();
    updateIdleCounter();
    // After a placement, the opening refresh waits for spawnCountdown to reach zero. With tickRate
    // 20 the countdown is reset to 10 each time a refresh fires, so the next placement sees ten
    // decrementing updates and fires on the eleventh.
    if(spawnPending)
      {
      if(spawnCountdown > 0)
        {
        spawnCountdown--;
        }
      else
        {
        spawnCountdown = tk.renvivex.spaceteamserver.DataFiles.tickRate / 2;
        refreshPlayers();
        disableSpawning();
        }
      }
    syncClients();
    }
  private void updateModules()
    {
    for(SectorModule module : modules)
      {
      module.update();
      }
    }
  /**
   * Walks backwards so removing a finished action by index does not skip the next one.
   */
  private void updatePendingActions()
    {
    //Run the pending actions whose delay has passed
    for(int i = pendingActions.size() - 1; i >= 0; i--)
      {
      PendingAction pendingAction = pendingActions.get(i);
      pendingAction.tick();
      if(pendingAction.isDone())
        {
        Tile t = getTile(pendingAction.position.x, pendingAction.position.y);
        if(t != null)
          {
          // Only sides that auto-close are acted on, and only for ships with autoTransfer; the
          // transfer runs with extract set, so it toggles the sides again without queueing a new
          // action, which keeps the chain from repeating.
          if(t.isAutoClosing(pendingAction.side))
            {
            Ship s = t.getShip();
            if(s != null && s.autoTransfer)
              {
              transferBetweenTiles(pendingAction.position.x, pendingAction.position.y, pendingAction.side, true);
              }
            }
          }
        pendingActions.remove(i);
        }
      }
    }
  private void updateIdleCounter()
    {
    // Any active player, debug mode, or a ship with a raid task keeps the sector counted as busy.
    if(entities.getActivePlayers().size() > 0 || tk.renvivex.spaceteamserver.DataFiles.debugMode || getDestroyedShips().size() > 0)
      {
      idleTicks = 0;
      }
    else
      {
      idleTicks++;
      }
    }
  /**
   * Collects the ships for which hasRaidTask returns true, newest first; updateIdleCounter only
   * uses the size.
   */
  public ArrayList<Ship> getDestroyedShips()
    {
    ArrayList<Ship> ships = new ArrayList<Ship>();
    for(int i = this.ships.size() - 1; i >= 0; i--)
      {
      Ship ship = this.ships.get(i);
      if(ship.hasRaidTask())
        {
        ships.add(ship);
        }
      }
    return ships;
    }
  /**
   * Calls update on each ship and destroys those flagged destroyed after that update.
   */
  private void handleDestroyedShips()
    {
    for(int i = 0; i < ships.size(); i++)
      {
      Ship ship = ships.get(i);
      ship.update();
      if(ship.destroyed)
        {
        destroyShip(ship);
        }
      }
    }
  /**
   * Occupants are killed first because getEntitiesIn checks each entity's tile, which must still
   * be the ship's tile in the grid; removeShip then clears those cells and tells clients the ship
   * was destroyed, and debris drops at the ship's last position. The id is then recorded as
   * destroyed and its stored data removed.
   */
  private void destroyShip(Ship ship)
    {
    detachOccupants(ship);
    removeShip(ship, true);
    spawnDebris(ship);
    tk.renvivex.spaceteamserver.DataFiles.destroyedShips.add(ship.id);
    tk.renvivex.spaceteamserver.DataFiles.removeShipData(ship.id);
    }
  /**
   * Scrap above 20 is split into five pieces of (int)(scrap*0.75/10): 40 scrap gives five pieces
   * of 3. From 2 to 20 it becomes single-scrap pieces, one per 0.75 scrap truncated: 10 scrap
   * gives seven pieces of 1. A ship with 1 or less scrap drops none.
   */
  private void spawnDebris(Ship ship)
    {
    if(ship.scrap > 1)
      {
      int scrapDebrisAmount, debrisCount;
      if(ship.scrap > 20)
        {
        scrapDebrisAmount = (int)(ship.scrap * 0.75f / 10f);
        debrisCount = 5;
        }
      else
        {
        scrapDebrisAmount = 1;
        debrisCount = Math.max(1, (int)(ship.scrap * 0.75f));
        }
      for(int i = 0; i < debrisCount; i++)
        {
        Debris d = new Debris(ship.name, scrapDebrisAmount, 0, 0, 0);
        d.position = ship.position.copy();
        entities.addDebris(d);
        }
      }
    if(ship.missileAmmo >= 5)
      {
      // Every five missiles become one unit in a single debris: 12 missiles give 2, and the
      // remainder does not drop.
      int missileDebrisAmount = ship.missileAmmo/5;
      Debris dMissile = new Debris(ship.name, 0, missileDebrisAmount, 0, 0);
      dMissile.position = ship.position.copy();
      entities.addDebris(dMissile);
      }
    if(ship.droneAmmo >= 5)
      {
      int droneDebrisAmount = ship.droneAmmo/5;
      Debris dDrone = new Debris(ship.name, 0, 0, droneDebrisAmount, 0);
      dDrone.position = ship.position.copy();
      entities.addDebris(dDrone);
      }
    // One roll per system slot; nextInt(100) yields 0 to 99, so a drop chance of N succeeds in N+1
    // of 100 rolls. The slot checked for null is index i, but the dropped item is a copy of a
    // randomly chosen slot, so the same system can drop more than once.
    Random random = new Random();
    if(ship.systems != null && ship.systems.size() > 0)
      {
      for(int i = ship.systems.size() - 1; i >= 0; i--)
        {
        if(random.nextInt(100) <= tk.renvivex.spaceteamserver.DataFiles.getSystemDropChance() && ship.systems.get(i) != null)
          {
          Debris d = new Debris(ship.name);
          d.position = ship.position.copy();
          ShipSystem item = ship.systems.get(random.nextInt(ship.systems.size())).copy();
          if(!item.noDrop && !item.noSalvage)
            {
            // A dropped generator becomes a fixed amount of scrap from DataFiles instead of a
            // salvageable system.
            if(item instanceof Generator)
              {
              d.scrap = tk.renvivex.spaceteamserver.DataFiles.getGeneratorScrap();
              }
            else
              {
              d.addSystem(item);
              }
            entities.addDebris(d);
            }
          }
        }
      }
    if(ship.cargo != null && ship.cargo.length > 0)
      {
      for(int i = ship.cargo.length - 1; i >= 0; i--)
        {
        // Cargo rolls follow the same N+1 in 100 rule, but each successful roll drops its own
        // slot.
        if(random.nextInt(100) <= tk.renvivex.spaceteamserver.DataFiles.getCargoDropChance() && ship.getCargo(i) != null)
          {
          NamedParticipant cargo = ship.getCargo(i);
          if(cargo != null)
            {
            Debris d = new Debris(ship.name);
            d.position = ship.position.copy();
            if(cargo instanceof ShipSystem)
              {
              ShipSystem item = ((ShipSystem) cargo).copy();
              // Generators in cargo turn into half their scrap value; cargo that is not a
              // ShipSystem still yields a debris built from the ship name alone.
              if(item instanceof Generator)
                {
                d.scrap = ((Generator) item).getScrapValue() / 2;
                }
              else
                {
                d.addSystem(item);
                }
              }
            entities.addDebris(d);
            }
          }
        }
      }
    }
  /**
   * Kills every player and mob that getEntitiesIn finds inside the ship, so it must run while the
   * ship's tiles are still in the grid.
   */
  public void detachOccupants(Ship ship)
    {
    List<Crewman> placeTo = getEntitiesIn(ship);
    for(int i = 0; i < placeTo.size(); i++)
      {
      Crewman c = placeTo.get(i);
      c.kill();
      }
    }
  /**
   * Display form such as X3:Y4, which differs from the X3Y4 key used for save folders.
   */
  public String getSectorName()
    {
    return "X"+sectorX+":Y"+sectorY;
    }
  /**
   * Debris chunks are built once per tick and sent to each player that can reach its fight target;
   * a remote sector also sends its own state to those players when syncing is enabled. Afterwards
   * each ship is handed the full player list for its events.
   */
  private void syncClients()
    {
    // Full sync sends every debris; otherwise only those marked dirty.
    ArrayList<String> debrisList = collectDebrisData(tk.renvivex.spaceteamserver.DataFiles.isFullDebrisSync());
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.canReachFightTarget())
        {
        for(int j = 0; j < debrisList.size(); j++)
          {
          tk.renvivex.spaceteamserver.DataFiles.network.sendDebris(player, debrisList.get(j));
          }
        if(tk.renvivex.spaceteamserver.DataFiles.isSyncEnabled() && this instanceof RemoteSector)
          {
          tk.renvivex.spaceteamserver.DataFiles.network.sendRemoteSector(player, (RemoteSector)this);
          }
        }
      }
    if(tk.renvivex.spaceteamserver.DataFiles.isSyncEnabled())
      {
      for(int i = 0; i < ships.size(); i++)
        {
        ships.get(i).applyEvents(entities.players, false);
        }
      }
    }
  /**
   * Packs encoded debris, each followed by a colon, into strings of at most maxChunkSize entries.
   * With 250 debris to send the result is three chunks of 100, 100 and 50; with none, the list is
   * empty and nothing goes out.
   */
  private ArrayList<String> collectDebrisData(boolean all)
    {
    ArrayList<String> chunks = new ArrayList<String>();
    String chunk = "";
    int written = 0;
    for(int i = 0; i < entities.debris.size(); i++)
      {
      Debris debris = entities.debris.get(i);
      if(all || debris.isDirty())
        {
        chunk += debris.encode() + ":";
        written++;
        if(written >= maxChunkSize)
          {
          chunks.add(chunk);
          chunk = "";
          written = 0;
          }
        }
      }
    // Keeps the partial last chunk; an empty one is dropped so no blank message is sent.
    if(!chunk.isEmpty())
      {
      chunks.add(chunk);
      }
    return chunks;
    }
  /**
   * Sends the ship to each player that can reach its fight target.
   */
  private void notifyPlayersOfShip(Ship s)
    {
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.canReachFightTarget())
        {
        tk.renvivex.spaceteamserver.DataFiles.network.sendShip(player, s);
        }
      }
    }
  /**
   * Sends a side toggle for cell (x, y) to each player with a connection; unlike most broadcasts
   * here it checks only the connection.
   */
  private void notifyTileUpdate(int x, int y, Direction d)
    {
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.connection != null)
        {
        tk.renvivex.spaceteamserver.DataFiles.network.sendTileToggle(player, x, y, d);
        }
      }
    }
  /**
   * Same recipients as notifyTileUpdate, but sends a tile update message instead of a toggle.
   */
  public void broadcastTileUpdate(int x, int y, Direction d)
    {
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.connection != null)
        {
        tk.renvivex.spaceteamserver.DataFiles.network.sendTileUpdate(player, x, y, d);
        }
      }
    }
  /**
   * Runs transferBetweenTiles with extract false, so an auto-closing side queues a delayed
   * follow-up.
   */
  public void moveItemFromTile(int x, int y, Direction side)
    {
    transferBetweenTiles(x, y, side, false);
    }
  /**
   * Toggles one side of cell (x, y) and the facing side of its neighbour, then reports the change
   * and adjusts each ship's openSides count. A side covered by a door link on the source ship
   * blocks the whole transfer, as does a missing or non-inside neighbour in a remote sector.
   */
  public void transferBetweenTiles(int x, int y, Direction side, boolean extract)
    {
    boolean changedSource = false, changedDest = false;
    Tile t2 = getNeighbourTile(x, y, side);
    if(t2 == null || !t2.isInside())
      {
      if(this instanceof RemoteSector)
        {
        return;
        }
      }
    Tile t1 = getTile(x, y);
    if(t1 != null && t1.getShip() != null && t1.getShip().hasDoorLink(t1, side))
      {
      return;
      }
    // If the source side toggled and auto-closes on an autoTransfer ship, an action is queued at
    // the source so updatePendingActions later runs this method again with extract set.
    if(t1 != null && t1.canToggle(side))
      {
      changedSource = t1.toggle(side);
      if(!extract && changedSource && t1.isAutoClosing(side))
        {
        Ship it = t1.getShip();
        if(it != null && it.autoTransfer)
          {
          pendingActions.add(new PendingAction(tk.renvivex.spaceteamserver.DataFiles.getAutoTransferDelay(), new Point(x, y), side));
          }
        }
      }
    // The neighbour's facing side is the opposite direction: a RIGHT toggle on (x, y) toggles LEFT
    // on (x+1, y).
    Direction s = tk.renvivex.spaceteamserver.DataFiles.opposite(side);
    if(t2 != null && t2.canToggle(s))
      {
      changedDest = t2.toggle(s);
      // The neighbour queues its own follow-up only when the source did not change and the
      // neighbour's side is now open, so each call queues at most one action.
      if(!extract && !changedSource && t2.isOpen(s))
        {
        Ship it = t2.getShip();
        if(it != null && it.autoTransfer)
          {
          pendingActions.add(new PendingAction(tk.renvivex.spaceteamserver.DataFiles.getAutoTransferDelay(), new Point(t2.x, t2.y), s));
          }
        }
      }
    // openSides only moves when the neighbour is missing or belongs to a different ship, and the
    // decrement never drops below zero; toggling the side between two cells of the same ship
    // leaves both counts alone.
    if(changedSource || changedDest)
      {
      notifyTileUpdate(x, y, side);
      if(changedSource && t1.getShip() != null && (t2 == null ||  t2.getShip() != t1.getShip()))
        {
        if(t1.isOpen(side))
          {
          t1.getShip().openSides++;
          }
        else
          {
          t1.getShip().openSides = Math.max(0, t1.getShip().openSides - 1);
          }
        }
      if(changedDest && t2.getShip() != null && (t1 == null ||  t1.getShip() != t2.getShip()))
        {
        if(t2.isOpen(s))
          {
          t2.getShip().openSides++;
          }
        else
          {
          t2.getShip().openSides = Math.max(0, t2.getShip().openSides - 1);
          }
        }
      }
    }
  /**
   * Places a ship with no exempt entities, so any player or mob under its final footprint is
   * killed.
   */
  public void placeShip(Ship ship, Vector2D placeAt)
    {
    List<Crewman> exempt = new ArrayList<Crewman>();
    placeShipAt(ship, placeAt, exempt);
    }
  /**
   * placeAt is the requested ship centre in pixels. Steps run in order: clear the ship's old
   * cells, find a spot, copy tiles, snap the position to the grid, register the ship, kill
   * entities under it except the exempt ones, notify players, schedule an opening refresh, then
   * rebuild door links. If no spot is found or the corner tile is off-grid, it logs and returns
   * with the ship absent from the ships list.
   */
  public void placeShipAt(Ship ship, Vector2D placeAt, List<Crewman> exempt)
    {
    // remove the ship from the map, to help finding a free spot
    removeShip(getShip(ship.id), false);
    // find a free spot
    placeAt = findFreeSpot(ship, placeAt);
    if(placeAt == null)
      {
      Logger.getGlobal().info("Error: Unable to find a free spot for ship " + ship.toString());
      return;
      }
    //Place empty ship tiles
    Tile t = getTileAt(new Vector2D(placeAt.x - (ship.getPixelWidth() / 2), placeAt.y + (ship.getPixelHeight() / 2)));
    if(t == null)
      {
      Logger.getGlobal().info("Error: Unable to add ship " + ship.toString() + " at coords: " + placeAt);
      return;
      }
    // The corner pixel (centre x minus half width, centre y plus half height) is the ship's
    // top-left, which getTileAt turns into its top row and left column; each ship tile is stored
    // at that offset in the grid and given matching coordinates.
    for(int y = 0; y < ship.tiles.length; y++)
      {
      for(int x = 0; x < ship.tiles[0].length; x++)
        {
        Tile t2 = ship.tiles[y][x];
        t2.x = t.x + x;
        t2.y = t.y + y;
        tiles[t.y + y][t.x + x] = t2;
        }
      }
    //place ship
    ship.setOrigin(t.x, t.y);
    // adjust ship position and offset
    ship.position = new Vector2D((t.x * 48) + (ship.getPixelWidth() / 2), ((getHeight() - t.y) * 48) - (ship.getPixelHeight() / 2));
    ship.setSector(this);
    // add ship to ship list
    this.ships.add(ship);
    // move the entities under the new ship, except the exempt ones
    evictOccupants(ship, exempt);
    // all adjusted, notify players
    notifyPlayersOfShip(ship);
    // Defers the opening refresh to update instead of sending it here.
    enableSpawning();
    // Sector types other than 0 record this sector as an exploration point for the ship.
    if(tk.renvivex.spaceteamserver.DataFiles.getSectorType(sectorX, sectorY) != 0)
      {
      ship.addExplorationPoint(new Point(sectorX, sectorY));
      }
    // Links are built only after the tiles sit at their new grid coordinates, then applied.
    ship.buildDoorLinks();
    ship.applyDoorLinks();
    }
  /**
   * Both spawn-flag setters are synchronised; update reads the flag without taking the lock.
   */
  synchronized private void enableSpawning()
    {
    spawnPending = true;
    }
  synchronized private void disableSpawning()
    {
    spawnPending = false;
    }
  /**
   * Builds the ship's pixel footprint around its new centre and kills each mob and player inside
   * it, skipping the exempt list that relocateShip uses to carry occupants along.
   */
  private void evictOccupants(Ship ship, List<Crewman> exempt)
    {
    double pixelWidth = ship.getPixelWidth();
    double pixelHeight = ship.getPixelHeight();
    Rectangle placedBounds = new Rectangle((int)(ship.position.x - (pixelWidth / 2)), (int)(ship.position.y - (pixelHeight / 2)), (int)pixelWidth, (int)pixelHeight);
    List<Crewman> allEntities = new ArrayList<Crewman>();
    allEntities.addAll(entities.getMobsIn(placedBounds));
    allEntities.addAll(entities.getPlayersIn(placedBounds));
    allEntities.removeAll(exempt);
    // and also move off entities
    for(Crewman e : allEntities)
      {
      e.kill();
      }
    }
  /**
   * Computes the opening list once and sends it to each player that can reach its fight target.
   */
  public void refreshPlayers()
    {
    List<Opening> openings = getOpenings();
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.canReachFightTarget())
        {
        tk.renvivex.spaceteamserver.DataFiles.network.sendOpenings(player, openings);
        }
      }
    }
  /**
   * Sends the openings to one player without the reach check.
   */
  public void refreshPlayer(Player player)
    {
    List<Opening> openings = getOpenings();
    tk.renvivex.spaceteamserver.DataFiles.network.sendOpenings(player, openings);
    }
  /**
   * First clamps the requested centre so the ship fits inside the sector with a 48-pixel margin:
   * in a 960-pixel sector a 144-pixel-wide ship asked at x 930 moves to 960-72-48=840. If that
   * spot is blocked, it tries eight directions at growing multiples of the ship size and returns
   * the first free one, or null after the attempt limit.
   */
  private Vector2D findFreeSpot(Ship ship, Vector2D placeAt)
    {
    Vector2D from = new Vector2D(placeAt.x, placeAt.y);
    double w = ship.getPixelWidth(), h = ship.getPixelHeight(), maxW = getPixelWidth(), maxH = getPixelHeight();
    if(placeAt.x + w/2 > maxW)
      {
      from.x = (float)(maxW - w/2 - 48);
      }
    if(placeAt.x - w/2 < 0)
      {
      from.x = (float)(w/2 + 48);
      }
    if(placeAt.y + h/2 > maxH)
      {
      from.y = (float)(maxH - h/2 - 48);
      }
    if(placeAt.y - h/2 < 0)
      {
      from.y = (float)(h/2 + 48);
      }
    boolean spotFound = canPlace(from, ship);
    int i = 0;
    // Attempt limit is 5 plus the larger sector side over the smaller ship side. A 960 by 960
    // sector and a 144 by 96 ship give 5+10=15, and because i is checked before it is incremented,
    // rings 1 to 16 are tried before giving up.
    int l = 5+(int)((maxW > maxH? maxW : maxH)/(w < h? w : h));
    Vector2D to = from.copy();
    while(!spotFound)
      {
      if(i > l)
        {
        return null;
        }
      i++;
      // try the clock directions at growing distances
      List<Integer> tempList = new ArrayList<Integer>();
      // Clock positions: left, right, up and down first, then the four diagonals.
      tempList.add(9);
      tempList.add(3);
      tempList.add(12);
      tempList.add(6);
      tempList.add(11);
      tempList.add(2);
      tempList.add(5);
      tempList.add(8);
      while(tempList.size() > 0)
        {
        int pos = 0;
        to = offsetPosition(from, ship, tempList.get(pos), i);
        // pos is a primitive int, so remove takes the index overload and drops the head of the
        // list rather than looking for the value 0.
        tempList.remove(pos);
        spotFound = canPlace(to, ship);
        if(spotFound)
          {
          break;
          }
        }
      }
    // When the clamped centre was already free, to still equals it, so that spot is returned.
    return to.copy();
    }
  /**
   * Each ring is measured from the same clamped centre, not accumulated: distance l moves l ship
   * sizes plus one tile. A 144-pixel-wide ship at l 2 in direction 3 moves 288+48=336 pixels
   * right. Direction 12 is +y, which is up in pixel space; l 0 returns an unmodified copy.
   */
  private Vector2D offsetPosition(Vector2D original, Ship ship, Integer dir, int l)
    {
    Vector2D to = original.copy();
    if(l != 0)
      {
      Vector2D offset = new Vector2D();
      // dir is an Integer compared with int literals, so it is unboxed and compared by value.
      if(dir == 9)//x-
        {
        offset.x = (ship.getPixelWidth() * -l) - 48.0;
        }
      else if(dir == 3)//x+
        {
        offset.x = (ship.getPixelWidth() * l) + 48.0;
        }
      if(dir == 12)//y+
        {
        offset.y = (ship.getPixelHeight() * l) + 48.0;
        }
      else if(dir == 6)//y-
        {
        offset.y = (ship.getPixelHeight() * -l) - 48.0;
        }
      //Corners
      if(dir == 11)//x- y+
        {
        offset.x = (ship.getPixelWidth() * -l) - 48.0;
        offset.y = (ship.getPixelHeight() * l) + 48.0;
        }
      else if(dir == 2)//x+ y+
        {
        offset.x = (ship.getPixelWidth() * l) + 48.0;
        offset.y = (ship.getPixelHeight() * l) + 48.0;
        }
      else if(dir == 5)//x+ y-
        {
        offset.x = (ship.getPixelWidth() * l) + 48.0;
        offset.y = (ship.getPixelHeight() * -l) - 48.0;
        }
      else if(dir == 8)//x- y-
        {
        offset.x = (ship.getPixelWidth() * -l) - 48.0;
        offset.y = (ship.getPixelHeight() * -l) - 48.0;
        }
      to.add(offset);
      }
    return to;
    }
  /**
   * Uses the same top-left corner rule as placeShipAt, then rejects the spot if any covered cell
   * is off-grid or already holds a tile owned by a ship; empty cells and shipless tiles count as
   * free.
   */
  private boolean canPlace(Vector2D from, Ship ship)
    {
    Vector2D to = from.copy();
    Tile t = getTileAt(new Vector2D(to.x - (ship.getPixelWidth() / 2), to.y + (ship.getPixelHeight() / 2)));
    if(t == null)
      {
      return false;
      }
    for(int y = 0; y < ship.tiles.length; y++)
      {
      for(int x = 0; x < ship.tiles[0].length; x++)
        {
        int px = t.x + x;
        int py = t.y + y;
        if(px < 0 || px >= tiles[0].length || py < 0 || py >= tiles.length 
            || (tiles[py][px] != null && tiles[py][px].getShip() != null))
          {
          return false;
          }
        }
      }
    return true;
    }
  /**
   * Null is ignored. Clears each grid cell of the ship's footprint from its origin, so the ship
   * must already have been placed with setOrigin. Connected players are told it was destroyed or
   * merely removed depending on the flag.
   */
  public void removeShip(Ship ship, boolean destroyed)
    {
    if(ship == null) return;
    ships.remove(ship);
    for(int i = 0; i < ship.tiles.length; i++)
      {
      for(int j = 0; j < ship.tiles[0].length; j++)
        {
        tiles[ship.originY + i][ship.originX + j] = null;
        }
      }
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.connection != null)
        {
        if(destroyed)
          {
          tk.renvivex.spaceteamserver.DataFiles.network.sendShipDestroyed(player, ship);
          }
        else
          {
          tk.renvivex.spaceteamserver.DataFiles.network.sendShipRemoved(player, ship);
          }
        }
      }
    }
  /**
   * Collects occupants before removeShip clears the grid, then passes them as exempt so placement
   * does not kill them. from still refers to the old position object because placeShipAt assigns a
   * new Vector2D, so each occupant shifts by the difference between new and old centres; if
   * placement fails, the position is not replaced and the shift is zero.
   */
  public void relocateShip(Ship ship, Vector2D to)
    {
    if(ship == null) return;
    Vector2D from = ship.position;
    List<Crewman> placeTo = getEntitiesIn(ship);
    removeShip(ship, false);
    placeShipAt(ship, to, placeTo);
    to = ship.position;
    for(int i = 0; i < placeTo.size(); i++)
      {
      Crewman c = placeTo.get(i);
      c.position.translate(to.x - from.x, to.y - from.y);
      c.updateAis();
      }
    ship.refreshDoors();
    ship.refreshCellsString();
    ship.applyEvents(entities.players, true);
    }
  /**
   * Players first, then mobs, whose truncated position lies in the ship's bounds and whose tile at
   * that position is inside. The bounds test runs first, so getTileAt is only reached for
   * positions over the ship.
   */
  public List<Crewman> getEntitiesIn(Ship ship)
    {
    List<Crewman> list = new ArrayList<Crewman>();
    if(ship != null)
      {
      Rectangle mapBounds = ship.getBounds();
      for(int i = 0; i < entities.players.size(); i++)
        {
        Crewman p = entities.players.get(i);
        if(mapBounds.contains(new Point((int)p.position.x, (int)p.position.y)))
          {
          if(getTileAt(p.position).isInside())
            {
            list.add(p);
            }
          }
        }
      for(int i = 0; i < entities.mobs.size(); i++)
        {
        Crewman p = entities.mobs.get(i);
        if(mapBounds.contains(new Point((int)p.position.x, (int)p.position.y)))
          {
          if(getTileAt(p.position).isInside())
            {
            list.add(p);
            }
          }
        }
      }
    return list;
    }
  /**
   * Same selection as getEntitiesIn keyed by id; mobs are added after players, so a mob sharing an
   * id with a player replaces it.
   */
  public Map<String, Crewman> getEntitiesById(Ship ship)
    {
    Map<String, Crewman> list = new HashMap<String, Crewman>();
    if(ship != null)
      {
      Rectangle mapBounds = ship.getBounds();
      for(int i = 0; i < entities.players.size(); i++)
        {
        Crewman p = entities.players.get(i);
        if(mapBounds.contains(new Point((int)p.position.x, (int)p.position.y)))
          {
          if(getTileAt(p.position).isInside())
            {
            list.put(p.id, p);
            }
          }
        }
      for(int i = 0; i < entities.mobs.size(); i++)
        {
        Crewman p = entities.mobs.get(i);
        if(mapBounds.contains(new Point((int)p.position.x, (int)p.position.y)))
          {
          if(getTileAt(p.position).isInside())
            {
            list.put(p.id, p);
            }
          }
        }
      }
    return list;
    }
  /**
   * Keyed by name with the same overwrite rule: the last entity with a given name wins.
   */
  public Map<String, Crewman> getEntitiesByName(Ship ship)
    {
    Map<String, Crewman> list = new HashMap<String, Crewman>();
    if(ship != null)
      {
      Rectangle mapBounds = ship.getBounds();
      for(int i = 0; i < entities.players.size(); i++)
        {
        Crewman p = entities.players.get(i);
        if(mapBounds.contains(new Point((int)p.position.x, (int)p.position.y)))
          {
          if(getTileAt(p.position).isInside())
            {
            list.put(p.name, p);
            }
          }
        }
      for(int i = 0; i < entities.mobs.size(); i++)
        {
        Crewman p = entities.mobs.get(i);
        if(mapBounds.contains(new Point((int)p.position.x, (int)p.position.y)))
          {
          if(getTileAt(p.position).isInside())
            {
            list.put(p.name, p);
            }
          }
        }
      }
    return list;
    }
  /**
   * Uses each entity's cached tile instead of bounds, keeping only crew or owners whose tile
   * belongs to this ship and is inside.
   */
  public List<Crewman> getEntitiesOwnedBy(Ship ship)
    {
    List<Crewman> list = new ArrayList<Crewman>();
    for(int i = 0; i < entities.players.size(); i++)
      {
      Crewman p = entities.players.get(i);
      Tile t = p.tile;
      if((ship.isCrewOrOwner(p.name)) && t != null && t.getShip() == ship && t.isInside())
        {
        list.add(p);
        }
      }
    for(int i = 0; i < entities.mobs.size(); i++)
      {
      Crewman p = entities.mobs.get(i);
      Tile t = p.tile;
      if((ship.isCrewOrOwner(p.name)) && t != null && t.getShip() == ship && t.isInside())
        {
        list.add(p);
        }
      }
    return list;
    }
  /**
   * Like getEntitiesOwnedBy but players only, and only those that can reach their fight target.
   */
  public List<Player> getPlayersOwnedBy(Ship ship)
    {
    List<Player> list = new ArrayList<Player>();
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player p = entities.players.get(i);
      Tile t = p.tile;
      if((p.canReachFightTarget()) && (ship.isCrewOrOwner(p.name)) && t != null && t.getShip() == ship && t.isInside())
        {
        list.add(p);
        }
      }
    return list;
    }
  /**
   * Drops the crew check, so each reachable player standing inside this ship is returned, visitors
   * included.
   */
  public List<Player> getAllPlayersOwnedBy(Ship ship)
    {
    List<Player> list = new ArrayList<Player>();
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player p = entities.players.get(i);
      Tile t = p.tile;
      if((p.canReachFightTarget()) && t != null && t.getShip() == ship && t.isInside())
        {
        list.add(p);
        }
      }
    return list;
    }
  public List<Player> getPlayers()
    {
    return entities.getPlayers();
    }
  public Player getPlayer(String name)
    {
    return entities.getPlayer(name);
    }
  public Mob getMob(String name)
    {
    return entities.getMob(name);
    }
  public Mob findMob(String guid)
    {
    return entities.findMob(guid);
    }
  public List<Mob> getMobsNamed(String name)
    {
    return entities.getMobsNamed(name);
    }
  public List<Mob> getMobsMatching(String name)
    {
    return entities.getMobsMatching(name);
    }
  /**
   * Writes into DataBase/Universe/X<x>Y<y>, creating the folder when needed; each file is opened
   * without append, so it is rewritten from scratch and entities gone since the last save
   * disappear from disk.
   */
  public void save()
    {
    String sectorKey = "X"+sectorX+"Y"+sectorY;
    if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode) Logger.getGlobal().info("Saving sector "+"X"+sectorX+" Y"+sectorY);
    String sectorHomeDir = "DataBase/Universe/"+sectorKey;
    File dir = new File(sectorHomeDir);
    if(!dir.exists() || !dir.isDirectory())
      {
      dir.mkdirs();
      }
    saveShips(sectorHomeDir);
    savePlayers(sectorHomeDir);
    saveMobs(sectorHomeDir);
    saveDebris(sectorHomeDir);
    saveTrails(sectorHomeDir);
    if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode) Logger.getGlobal().info("Saved sector "+sectorKey);
    }
  /**
   * One line per player, x;y;name, ending with the platform line separator. A write failure for
   * one player is logged and the loop moves on; a failure opening the file is logged and nothing
   * is written. onSpawn is called on each player before its line is built.
   */
  private void savePlayers(String sectorHomeDir)
    {
    String sectorName = "X"+sectorX+"Y"+sectorY;
    if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode) Logger.getGlobal().info("Saving players in sector "+sectorName);
    FileOutputStream fos = null;
    try
      {
      fos = new FileOutputStream(sectorHomeDir+"/players.dat");
      for(int i = 0; i < entities.players.size(); i++)
        {
        Player player = entities.players.get(i);
        try
          {
          player.onSpawn();
          String data = player.position.x+";"+player.position.y+";"+player.name;
          // getBytes uses the platform default charset.
          fos.write((data+System.getProperty("line.separator")).getBytes());
          if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode)
            {
            Logger.getGlobal().info("Saved player "+player.name+" in sector "+sectorName + " at pos: x"+(int)player.position.x+" y"+(int)player.position.y);
            }
          }
        catch(IOException e)
          {
          Logger.getGlobal().info("Unable to save data for player "+player.name);
          Logger.getGlobal().info(e.getMessage());
          }
        }
      fos.flush();
      }
    catch(IOException e)
      {
      Logger.getGlobal().info(e.getMessage());
      }
    finally
      {
      // Closing in finally releases the file whether or not writing failed.
      try
        {
        if(fos != null) fos.close();
        fos = null;
        }
      catch(IOException e2) {Logger.getGlobal().info(e2.getMessage());}
      }
    }
  /**
   * Same layout as players.dat but into npcs.dat, with the mob id rather than its name in the last
   * field.
   */
  private void saveMobs(String sectorHomeDir)
    {
    String sectorName = "X"+sectorX+"Y"+sectorY;
    if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode) Logger.getGlobal().info("Saving mobs in sector "+sectorName);
    FileOutputStream fos = null;
    try
      {
      fos = new FileOutputStream(sectorHomeDir+"/npcs.dat");
      for(int i = 0; i < entities.mobs.size(); i++)
        {
        Mob mob = entities.mobs.get(i);
        try
          {
          mob.onSpawn();
          String data = mob.position.x+";"+mob.position.y+";"+mob.id;
          fos.write((data+System.getProperty("line.separator")).getBytes());
          if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode)
            {
            Logger.getGlobal().info("Saved mob "+mob.name+" in sector "+sectorName + " at pos: x"+(int)mob.position.x+" y"+(int)mob.position.y);
            }
          }
        catch(IOException e)
          {
          Logger.getGlobal().info("Unable to save data for mob "+mob.name);
          Logger.getGlobal().info(e.getMessage());
          }
        }
      fos.flush();
      }
    catch(IOException e)
      {
      Logger.getGlobal().info(e.getMessage());
      }
    finally
      {
      try
        {
        if(fos != null) fos.close();
        fos = null;
        }
      catch(IOException e2) {Logger.getGlobal().info(e2.getMessage());}
      }
    }
  /**
   * Each line is whatever Debris.serialize returns; failures follow the same log-and-continue
   * rule.
   */
  private void saveDebris(String sectorHomeDir)
    {
    String sectorName = "X"+sectorX+"Y"+sectorY;
    if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode) Logger.getGlobal().info("Saving debris in sector "+sectorName);
    FileOutputStream fos = null;
    try
      {
      fos = new FileOutputStream(sectorHomeDir+"/debris.dat");
      for(int i = 0; i < entities.debris.size(); i++)
        {
        Debris debris = entities.debris.get(i);
        try
          {
          fos.write((debris.serialize()+System.getProperty("line.separator")).getBytes());
          if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode)
            {
            Logger.getGlobal().info("Saved debris "+debris.id+" in sector "+sectorName + " at pos: x"+debris.position.x+" y"+debris.position.y);
            }
          }
        catch(IOException e)
          {
          Logger.getGlobal().info("Unable to save data for debris "+debris.id);
          Logger.getGlobal().info(e.getMessage());
          }
        }
      fos.flush();
      }
    catch(IOException e)
      {
      Logger.getGlobal().info(e.getMessage());
      }
    finally
      {
      try
        {
        if(fos != null) fos.close();
        fos = null;
        }
      catch(IOException e2) {Logger.getGlobal().info(e2.getMessage());}
      }
    }
  /**
   * Trails are written in list order, newest first, using their labelled encoding.
   */
  private void saveTrails(String sectorHomeDir)
    {
    String sectorName = "X"+sectorX+"Y"+sectorY;
    if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode) Logger.getGlobal().info("Saving trails in sector "+sectorName);
    FileOutputStream fos = null;
    try
      {
      fos = new FileOutputStream(sectorHomeDir+"/trails.dat");
      for(int i = 0; i < jumpTrails.size(); i++)
        {
        ShipRecord trail = jumpTrails.get(i);
        try
          {
          fos.write((trail.encodeWithLabel()+System.getProperty("line.separator")).getBytes());
          if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode)
            {
            Logger.getGlobal().info("Saved jump trail "+trail.id+" in sector "+sectorName + " at pos: x"+trail.origin.x+" y"+trail.origin.y);
            }
          }
        catch(IOException e)
          {
          Logger.getGlobal().info("Unable to save data for jump trail "+trail.id);
          Logger.getGlobal().info(e.getMessage());
          }
        }
      fos.flush();
      }
    catch(IOException e)
      {
      Logger.getGlobal().info(e.getMessage());
      }
    finally
      {
      try
        {
        if(fos != null) fos.close();
        fos = null;
        }
      catch(IOException e2) {Logger.getGlobal().info(e2.getMessage());}
      }
    }
  /**
   * Destroyed or escaped ships are skipped. Each remaining ship saves its own data first, then an
   * x;y;id line records where it sits; if the ship's own save throws, its line is not written.
   */
  private void saveShips(String sectorHomeDir)
    {
    String sectorName = "X"+sectorX+"Y"+sectorY;
    if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode) Logger.getGlobal().info("Saving ships in sector "+sectorName);
    FileOutputStream fos = null;
    try
      {
      fos = new FileOutputStream(sectorHomeDir+"/ships.dat");
      for(int i = 0; i < ships.size(); i++)
        {
        Ship ship = ships.get(i);
        if(ship.destroyed || ship.escaped) continue;
        try
          {
          ship.save();
          String data = ship.position.x+";"+ship.position.y+";"+ship.id;
          fos.write((data+System.getProperty("line.separator")).getBytes());
          if(tk.renvivex.spaceteamserver.DataFiles.isLoggingEnabled() && tk.renvivex.spaceteamserver.DataFiles.debugMode)
            {
            Logger.getGlobal().info("Saved ship "+ship.id+" in sector "+sectorName + " at pos: x"+ship.position.x+" y"+ship.position.y);
            }
          }
        catch(IOException e)
          {
          Logger.getGlobal().info("Unable to save ship data for ship "+ship.id);
          Logger.getGlobal().info(e.getMessage());
          }
        }
      fos.flush();
      }
    catch(IOException e)
      {
      Logger.getGlobal().info(e.getMessage());
      }
    finally
      {
      try
        {
        if(fos != null) fos.close();
        fos = null;
        }
      catch(IOException e2) {Logger.getGlobal().info(e2.getMessage());}
      }
    }
  /**
   * For each ship's open cells, converts ship-relative points to grid cells through the ship's
   * origin and emits one Opening per open side, so a cell open up and left yields two.
   */
  public List<Opening> getOpenings()
    {
    List<Opening> openings = new ArrayList<Opening>();
    for(int i = 0; i < ships.size(); i++)
      {
      Ship ship = ships.get(i);
      List<Point> cells = ship.getOpenCells();
      for(Point p : cells)
        {
        int y = ship.originY + p.y;
        int x = ship.originX + p.x;
        Tile t = tiles[y][x];
        if(!t.hasOpenings()) continue;
        if(t.openUp)
          {
          openings.add(new Opening(x, y, Direction.UP.code));
          }
        if(t.openDown)
          {
          openings.add(new Opening(x, y, Direction.DOWN.code));
          }
        if(t.openLeft)
          {
          openings.add(new Opening(x, y, Direction.LEFT.code));
          }
        if(t.openRight)
          {
          openings.add(new Opening(x, y, Direction.RIGHT.code));
          }
        }
      }
    return openings;
    }
  /**
   * Compares ids ignoring case, not names, searching from the end; returns null when none match.
   */
  public Ship getShip(String name)
    {
    Ship s = null;
    for(int i = ships.size() - 1; i >= 0; i--)
      {
      Ship q = ships.get(i);
      if(q.id.equalsIgnoreCase(name))
        {
        s = q;
        break;
        }
      }
    return s;
    }
  /**
   * Compares display names ignoring case and returns all matches in list order, possibly none.
   */
  public List<Ship> getShipsByName(String name)
    {
    List<Ship> shipList = new ArrayList<Ship>();
    for(int i = 0; i < ships.size(); i++)
      {
      Ship q = ships.get(i);
      if(q.name.equalsIgnoreCase(name))
        {
        shipList.add(q);
        }
      }
    return shipList;
    }
  /**
   * Adds the mob, then announces it to reachable players.
   */
  public void addMob(Mob mob)
    {
    entities.addMob(mob);
    notifyPlayersOfEntity(mob);
    }
  public void removeMob(Mob mob)
    {
    entities.removeMob(mob);
    }
  /**
   * The player joins the entity manager first, so the announcement also reaches the newcomer if it
   * can reach its fight target; removePlayerFully then sends the newcomer every ship, the
   * openings, all mobs and all players, itself included.
   */
  public void addPlayer(Player player)
    {
    entities.addPlayer(player);
    notifyPlayersOfPlayer(player);
    removePlayerFully(player);
    }
  public void removePlayer(Player player)
    {
    entities.removePlayer(player);
    }
  /**
   * Bounds test only, on truncated coordinates; unlike getEntitiesIn it does not check the tile.
   */
  public boolean isInsideShip(Ship ship, Crewman ply)
    {
    return ship.getBounds().contains(new Point((int)ply.position.x, (int)ply.position.y));
    }
  /**
   * Looks up the ship by id and the named system; only a Fighter that can launch reacts, anything
   * else is ignored.
   */
  public void activateModule(String guid, String module)
    {
    Ship ship = getShip(guid);
    if(ship == null) return;
    ShipSystem system = ship.getSystem(module);
    if(system == null)
      {
      return;
      }
    if(system instanceof Fighter)
      {
      Fighter mod = (Fighter)system;
      if(mod.canLaunch())
        {
        mod.launch();
        return;
        }
      }
    return;
    }
  public void addEffect(Effect fx)
    {
    entities.addEffect(fx);
    }
  public void addSpawner(Projectile b)
    {
    entities.addProjectile(b);
    }
  /**
   * Recalls a Fighter system without checking its state first.
   */
  public void deactivateModule(String guid, String module)
    {
    Ship ship = getShip(guid);
    if(ship == null) return;
    ShipSystem system = ship.getSystem(module);
    if(system != null && system instanceof Fighter)
      {
      Fighter mod = (Fighter)system;
      mod.recall();
      }
    }
  /**
   * Runs a normal transfer on each open side of the ship's open cells, which toggles both the cell
   * and its neighbour and may queue auto-close actions.
   */
  public void unlinkShipSides(Ship ship)
    {
    List<Point> openPoints = ship.getOpenCells();
    for(Point p : openPoints)
      {
      int y = ship.originY + p.y;
      int x = ship.originX + p.x;
      Tile t = tiles[y][x];
      if(!t.hasOpenings()) continue;
      if(t.isOpen(Direction.UP))
        {
        moveItemFromTile(x, y, Direction.UP);
        }
      if(t.isOpen(Direction.DOWN))
        {
        moveItemFromTile(x, y, Direction.DOWN);
        }
      if(t.isOpen(Direction.LEFT))
        {
        moveItemFromTile(x, y, Direction.LEFT);
        }
      if(t.isOpen(Direction.RIGHT))
        {
        moveItemFromTile(x, y, Direction.RIGHT);
        }
      }
    }
  /**
   * This method and updatePlayersAt send only to players that can reach their fight target.
   */
  public void alertPlayersAt(Vector2D coords)
    {
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.canReachFightTarget())
        {
        tk.renvivex.spaceteamserver.DataFiles.network.sendAlert(player, coords);
        }
      }
    }
  public void updatePlayersAt(Vector2D coords, boolean secure)
    {
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.canReachFightTarget())
        {
        tk.renvivex.spaceteamserver.DataFiles.network.sendPositionUpdate(player, coords, secure);
        }
      }
    }
  /**
   * The source tile takes the pressure as damage if it has hit points left; the tile one cell away
   * in dir (48 pixels, UP meaning +y) is damaged only when the source is open on that side.
   */
  public void pushTile(Vector2D from, Direction dir, int pressure) 
    {
    Tile to = null;
    Tile f = getTileAt(from);
    int s = 48;
    if(dir == Direction.UP)
      {
      to = getTileAt(from.copy().translate(0, s));
      }
    else if(dir == Direction.DOWN)
      {
      to = getTileAt(from.copy().translate(0, -s));
      }
    else if(dir == Direction.RIGHT)
      {
      to = getTileAt(from.copy().translate(s, 0));
      }
    else if(dir == Direction.LEFT)
      {
      to = getTileAt(from.copy().translate(-s, 0));
      }
    if(f != null && f.hitPoints > 0)
      {
      f.applyDamage(pressure);
      }
    if(to != null && to.hitPoints > 0 && f.isOpen(dir))
      {
      to.applyDamage(pressure);
      }
    }
  /**
   * Compares stats by reference, so only ships sharing the same ShipStats object match.
   */
  public ArrayList<Ship> getShipsByFaction(ShipStats stats)
    {
    ArrayList<Ship> ret = new ArrayList<Ship>();
    for(int i = ships.size() - 1; i >= 0; i--)
      {
      Ship ship = ships.get(i);
      if(ship.stats == stats)
        {
        ret.add(ship);
        }
      }
    return ret;
    }
  /**
   * Owner match only, while getShipsContaining also accepts crew; both scan newest first.
   */
  public ArrayList<Ship> getShipsWithPlayer(String name)
    {
    ArrayList<Ship> ret = new ArrayList<Ship>();
    for(int i = ships.size() - 1; i >= 0; i--)
      {
      Ship ship = ships.get(i);
      if(ship.isOwner(name))
        {
        ret.add(ship);
        }
      }
    return ret;
    }
  public ArrayList<Ship> getShipsContaining(String name)
    {
    ArrayList<Ship> ret = new ArrayList<Ship>();
    for(int i = ships.size() - 1; i >= 0; i--)
      {
      Ship ship = ships.get(i);
      if(ship.isCrewOrOwner(name))
        {
        ret.add(ship);
        }
      }
    return ret;
    }
  public void addDebris(Debris debris)
    {
    entities.addDebris(debris);
    }
  public void despawnPlayer(Player player)
    {
    entities.despawnPlayer(player);
    }
  /**
   * Grows the ship bounds by 96 pixels on every side, then moves each debris not owned by this
   * ship and not collected 2 pixels per axis toward the ship's centre; on an axis where it is
   * already aligned it stays put.
   */
  public void pushAwayDebris(Ship ship)
    {
    Rectangle bounds = ship.getBounds();
    int offset = 96;
    bounds = new Rectangle(bounds.x - offset, bounds.y - offset, bounds.width + offset * 2, bounds.height + offset * 2);
    List<Debris> debrisList = entities.getDebrisIn(bounds);
    for(Debris debris : debrisList)
      {
      if(!debris.owner.equalsIgnoreCase(ship.name) && !debris.isCollected())
        {
        if(debris.position.x > ship.position.x)
          {
          debris.position.x -= 2;
          }
        else if(debris.position.x < ship.position.x)
          {
          debris.position.x += 2;
          }
        if(debris.position.y > ship.position.y)
          {
          debris.position.y -= 2;
          }
        else if(debris.position.y < ship.position.y)
          {
          debris.position.y += 2;
          }
        }
      }
    }
  public int getDifficulty()
    {
    return tk.renvivex.spaceteamserver.DataFiles.getDifficulty(sectorX, sectorY);
    }
  /**
   * A remote sector skips spawning the debris, but every player, without the reach check, still
   * receives the ship's cargo and systems.
   */
  public void ejectItem(Ship ship, NamedParticipant item, Direction side)
    {
    if((!(this instanceof RemoteSector)))
      {
      Debris debris = createItemDebris(ship, item, side);
      entities.addDebris(debris);
      }
    for(int i = entities.players.size() - 1; i >= 0; i--)
      {
      Player p = entities.players.get(i);
      tk.renvivex.spaceteamserver.DataFiles.network.sendShipCargo(p, ship);
      tk.renvivex.spaceteamserver.DataFiles.network.sendShipSystems(p, ship);
      }
    }
  /**
   * An empty slot does nothing; otherwise the slot is cleared before the item is ejected.
   */
  public void ejectItemAt(Ship ship, int slot, Direction side)
    {
    NamedParticipant item = ship.getCargo(slot);
    if(item == null) return;
    ship.clearCargo(slot);
    ejectItem(ship, item, side);
    }
  /**
   * Ejects no more scrap than the ship holds: asking for 10 with 7 aboard ejects 7. With zero
   * scrap or a non-positive amount nothing changes and nothing is sent.
   */
  public void ejectCargo(Ship ship, int amount, Direction side)
    {
    int scrapVal = Math.min(ship.scrap, amount);
    if(scrapVal > 0)
      {
      ship.removeScrap(scrapVal);
      if((!(this instanceof RemoteSector)))
        {
        Debris debris = createCargoDebris(ship, scrapVal, side);
        entities.addDebris(debris);
        }
      for(int i = 0; i < entities.players.size(); i++)
        {
        Player p = entities.players.get(i);
        if(p.canReachFightTarget())
          {
          tk.renvivex.spaceteamserver.DataFiles.network.sendShipCargo(p, ship);
          }
        }
      }
    }
  /**
   * Same clamp for the chosen ammo type; any type other than MISSILE reads drone ammo.
   */
  public void ejectStored(Ship ship, AmmoType type, int amount, Direction side)
    {
    int storedVal = type == AmmoType.MISSILE? ship.missileAmmo : ship.droneAmmo;
    storedVal = Math.min(storedVal, amount);
    if(storedVal > 0)
      {
      ship.removeAmmo(type, storedVal);
      if((!(this instanceof RemoteSector)))
        {
        Debris debris = createTypedDebris(ship, type, storedVal, side);
        entities.addDebris(debris);
        }
      for(int i = 0; i < entities.players.size(); i++)
        {
        Player p = entities.players.get(i);
        if(p.canReachFightTarget())
          {
          tk.renvivex.spaceteamserver.DataFiles.network.sendShipCargo(p, ship);
          }
        }
      }
    }
  public Debris createCargoDebris(Ship ship, int scrapVal, Direction side)
    {
    return buildDebris(ship, null, scrapVal, 0, 0, 0, side);
    }
  /**
   * Only the amount matching the type receives storedVal; the other stays zero.
   */
  private Debris createTypedDebris(Ship ship, AmmoType type, int storedVal, Direction side)
    {
    int missileAmount = 0;
    int droneAmount = 0;
    missileAmount = type == AmmoType.MISSILE? storedVal: missileAmount;
    droneAmount = type == AmmoType.DRONE? storedVal: droneAmount;
    return buildDebris(ship, null, 0, missileAmount, droneAmount, 0, side);
    }
  private Debris createItemDebris(Ship ship, NamedParticipant item, Direction side)
    {
    return buildDebris(ship, item, 0, 0, 0, 0, side);
    }
  /**
   * Starts at the ship's centre and shifts the debris to an edge. With no side, one of four edges
   * is chosen at 25% each and the matching velocity component from the Debris constructor is
   * flipped if it points inward. With a side, the debris leaves that edge at speed 5 with a
   * sideways drift of 0.0 to 1.4, randomly signed; UP is +y.
   */
  private Debris buildDebris(Ship ship, NamedParticipant item, int scrapVal, int missileAmount, int droneAmount, int boostAmount, Direction side)
    {
    Debris debris = new Debris(ship.name, scrapVal, missileAmount, droneAmount, boostAmount);
    debris.owner = ship.name;
    debris.position = ship.position.copy();
    double w = ship.getPixelWidth();
    double h = ship.getPixelHeight();
    Random rand = new Random();
    int dir = rand.nextInt(100);
    double translateY = 0;
    double translateX = 0;
    if(side == null)
      {
      // no side given: eject from a random edge
      if(dir < 25)
        {
        translateY = h / 2;
        if(debris.velocity.y < 0)
          {
          debris.velocity.y *= -1;
          }
        }
      else if(dir < 50)
        {
        translateY = -h / 2;
        if(debris.velocity.y > 0)
          {
          debris.velocity.y *= -1;
          }
        }
      else if(dir < 75)
        {
        translateX = -w / 2;
        if(debris.velocity.x > 0)
          {
          debris.velocity.x *= -1;
          }
        }
      else
        {
        translateX = w / 2;
        if(debris.velocity.x < 0)
          {
          debris.velocity.x *= -1;
          }
        }
      }
    else
      {
      int velocity = 5;
      if(side == Direction.RIGHT)
        {
        translateX = w / 2;
        debris.velocity.y = rand.nextInt(15) / 10d;
        if(debris.velocity.y != 0 && rand.nextBoolean())
          {
          debris.velocity.y *= -1;
          }
        debris.velocity.x = velocity;
        }
      else if(side == Direction.LEFT)
        {
        translateX = -w / 2;
        debris.velocity.y = rand.nextInt(15) / 10d;
        if(debris.velocity.y != 0 && rand.nextBoolean())
          {
          debris.velocity.y *= -1;
          }
        debris.velocity.x = -velocity;
        }
      else if(side == Direction.UP)
        {
        translateY = h / 2;
        debris.velocity.x = rand.nextInt(15) / 10d;
        if(debris.velocity.x != 0 && rand.nextBoolean())
          {
          debris.velocity.x *= -1;
          }
        debris.velocity.y = velocity;
        }
      else
        {
        translateY = -h / 2;
        debris.velocity.x = rand.nextInt(15) / 10d;
        if(debris.velocity.x != 0 && rand.nextBoolean())
          {
          debris.velocity.x *= -1;
          }
        debris.velocity.y = -velocity;
        }
      }
    debris.position.translate(translateX, translateY);
    // A system item is not reused: a new system of the same type name is created.
    if(item != null && item instanceof ShipSystem)
      {
      debris.addSystem(tk.renvivex.spaceteamserver.DataFiles.createSystem(((ShipSystem)item).typeName));
      }
    // scrap is assigned again after construction, ending at scrapVal.
    debris.scrap = scrapVal;
    return debris;
    }
  /**
   * Scans newest first. An owner match returns at once; a crew match is remembered but scanning
   * continues, so an older crew ship replaces a newer one and any owner ship beats all crew
   * matches.
   */
  public Ship findShip(String q)
    {
    Ship ship = null;
    for(int i = ships.size() - 1; i >= 0; i--)
      {
      Ship s = ships.get(i);
      if(s.isOwner(q))
        {
        ship = s;
        break;
        }
      if(s.containsCrew(q))
        {
        ship = s;
        }
      }
    return ship;
    }
  /**
   * Only entities.players are scanned, keeping active ones whose current tile belongs to the ship.
   */
  public List<Crewman> getEntitiesOnShip(Ship ship)
    {
    List<Crewman> crewList = new ArrayList<Crewman>();
    for(int i = entities.players.size() - 1; i >= 0; i--)
      {
      Crewman crew = entities.players.get(i);
      if(!crew.isInactive() && crew.tile != null && crew.tile.getShip() == ship)
        {
        crewList.add(crew);
        }
      }
    return crewList;
    }
  /**
   * Delegates to beginJump with -1 for both arguments.
   */
  public void unplaceShip(Ship ship)
    {
    ship.beginJump(-1, -1);
    }
  public ArrayList<Ship> getPlayerShips(Player player)
    {
    return getShipsWithPlayer(player.name);
    }
  /**
   * Ships the player owns with value 0, leaving out platforms, stations and asteroids; newest
   * first.
   */
  public ArrayList<Ship> getDockableShips(Player player)
    {
    ArrayList<Ship> docklist = new ArrayList<Ship>();
    for(int i = ships.size() - 1; i >= 0; i--)
      {
      Ship ship = ships.get(i);
      if(ship.isOwner(player.name) && ship.getValue() == 0 
          && ship.hullClass != ShipClass.PLATFORM && ship.hullClass != ShipClass.STATION && ship.hullClass != ShipClass.ASTEROID)
        {
        docklist.add(ship);
        }
      }
    return docklist;
    }
  public ArrayList<Ship> getShipsOfClass(ShipClass hc)
    {
    ArrayList<Ship> docklist = new ArrayList<Ship>();
    for(int i = ships.size() - 1; i >= 0; i--)
      {
      Ship ship = ships.get(i);
      if(ship.hullClass == hc)
        {
        docklist.add(ship);
        }
      }
    return docklist;
    }
  /**
   * Drops the first trail with the same label, puts the new one at the front and removes one from
   * the end if the limit is exceeded. With a limit of 3 and trails C, B, A, inserting D gives D,
   * C, B.
   */
  public synchronized void insertTrail(ShipRecord data)
    {
    removeDuplicateTrail(data);
    jumpTrails.add(0, data);
    if(jumpTrails.size() > tk.renvivex.spaceteamserver.DataFiles.getMaxJumpTrails())
      {
      jumpTrails.remove(jumpTrails.size() - 1);
      }
    }
  private void removeDuplicateTrail(ShipRecord data)
    {
    for(int i = 0; i < jumpTrails.size(); i++)
      {
      if(jumpTrails.get(i).label.equals(data.label))
        {
        jumpTrails.remove(i);
        break;
        }
      }
    }
  /**
   * Replaces the module list with one module per hazard of the sector type that DataFiles can
   * build; a null hazard list leaves it empty, and each module gets this sector as its
   * back-reference.
   */
  public void loadModules()
    {
    modules = new ArrayList<SectorModule>();
    List<HazardType> hazardList = tk.renvivex.spaceteamserver.DataFiles.getHazards(tk.renvivex.spaceteamserver.DataFiles.getSectorType(sectorX, sectorY));
    if(hazardList != null)
      {
      for(HazardType hazard : hazardList)
        {
        SectorModule module = tk.renvivex.spaceteamserver.DataFiles.createModule(hazard);
        if(module != null)
          {
          module.sector = this;
          modules.add(module);
          }
        }
      }
    }
  /**
   * True as soon as any occupant found by getEntitiesIn is a Player.
   */
  public boolean containsPlayers(Ship ship)
    {
    List<Crewman> list = getEntitiesIn(ship);
    for(int i = list.size() - 1; i >= 0; i--)
      {
      Crewman c = list.get(i);
      if(c instanceof Player)
        {
        return true;
        }
      }
    return false;
    }
  public int getDebrisCount()
    {
    return entities.debris.size();
    }
  public int getNpcCount()
    {
    return entities.mobs.size();
    }
  public int getPlayerCount()
    {
    return entities.players.size();
    }
  /**
   * Both must stand on a tile and be strictly less than 144 pixels (three tiles) apart on each
   * axis, a square rather than a circle, and then pass the line-of-sight check.
   */
  public boolean isInRange(Player player, Mob mob)
    {
    if(player.tile == null || mob.tile == null) return false;
    double range = 144.0;
    if(Math.abs(player.position.x - mob.position.x) < range && Math.abs(player.position.y - mob.position.y) < range)
      {
      if(tk.renvivex.spaceteamserver.DataFiles.hasLineOfSight(this, player.position, mob.position))
        {
        return true;
        }
      }
    return false;
    }
  /**
   * Any hazard module makes the sector busy. Otherwise another ship that is not in a safe zone and
   * not an asteroid counts when combatants exist or either ship has a positive threat level.
   */
  public boolean isBusyExcept(Ship ship)
    {
    if(!modules.isEmpty())
      {
      return true;
      }
    boolean hasPlayers = !entities.combatants.isEmpty();
    for(int j = ships.size()-1; j >= 0; j--)
      {
      Ship s = ships.get(j);
      if(s != ship && !s.inSafeZone && s.hullClass != ShipClass.ASTEROID)
        {
        if(hasPlayers || ship.threatLevel > 0 || s.threatLevel > 0)
          {
          return true;
          }
        }
      }
    return false;
    }
  /**
   * Asks each ship to decay its door damage.
   */
  public void resetAllShips()
    {
    for(int j = ships.size()-1; j >= 0; j--)
      {
      Ship s = ships.get(j);
      s.decayDoorDamage();
      }
    }
  /**
   * A missing player or tile allows the move. A player inside a shared-control ship may move to
   * any tile of that same ship when the ship lacks owner and crew, lacks an owner, has free
   * sensors, or lists the player as crew; every other case depends on whether the player can see
   * the target cell.
   */
  public boolean canMoveTo(Tile intersects, Player player)
    {
    boolean canMove = true;
    if(player != null && intersects != null)
      {
      Tile pTile = player.tile;
      if(pTile != null && pTile.isInside())
        {
        if((pTile.getShip() != null && pTile.getShip().sharedControl)
            && (!pTile.getShip().hasOwnerAndCrew() || !pTile.getShip().hasOwner() || pTile.getShip().freeSensors || pTile.getShip().containsCrew(player.name))
            && (intersects.getShip() != null && intersects.getShip().id.equalsIgnoreCase(pTile.getShip().id)))
          {
          canMove = true;
          }
        else
          {
          canMove = player.isVisible(intersects.x, intersects.y);
          }
        }
      else
        {
        canMove = player.isVisible(intersects.x, intersects.y);
        }
      }
    return canMove;
    }
  public Tile getAdjacentTile(Tile target, Direction direction)
    {
    return getNeighbourTile(target.x, target.y, direction);
    }
  /**
   * Grid neighbours: UP is row y-1 because rows count from the top, the opposite of pixel y.
   * Off-grid neighbours give null and empty ones a new space tile, as getTile does; an unknown
   * direction gives null.
   */
  public Tile getNeighbourTile(int x, int y, Direction direction)
    {
    Tile t2 = null;
    if(direction == Direction.RIGHT)
      {
      t2 = getTile(x + 1, y);
      }
    else if(direction == Direction.LEFT)
      {
      t2 = getTile(x - 1, y);
      }
    else if(direction == Direction.UP)
      {
      t2 = getTile(x, y - 1);
      }
    else if(direction == Direction.DOWN)
      {
      t2 = getTile(x, y + 1);
      }
    return t2;
    }
  /**
   * Resolves the pixel target to a tile and beams from there.
   */
  public void beamTo(Ship ship, Beam b, Vector2D to, Player revenge)
    {
    Tile debrisTile = getTileAt(to);
    beamEntities(ship, b, debrisTile, revenge);
    }
  /**
   * Pulls crew of the beaming ship from the target tile to the beam origin, up to the beam's
   * capacity, mobs before players. A non-beamable tile or cloaked target ship stops it. On another
   * ship, its own crew stay when a revenge player who is not its crew is given, and with shield
   * blocking on, shields above the beam's power block it unless that ship has free doors.
   */
  public void beamEntities(Ship ship, Beam b, Tile tile, Player revenge)
    {
    if(tile == null || !tile.isBeamable()) return;
    Ship otherShip = tile.getShip();
    if(otherShip != null && otherShip.cloaking) return;
    ArrayList<Crewman> crewList = new ArrayList<Crewman>();
    int max = b.capacity;
    List<Crewman> combined = new ArrayList<Crewman>();
    combined.addAll(entities.mobs);
    combined.addAll(entities.players);
    for(Crewman crew : combined)
      {
      if(max <= 0) break;
      if(crew.isInactive()) continue;
      if(crew.tile == tile)
        {
        if(!ship.isCrewOrOwner(crew.name)) continue;
        if(otherShip != null && otherShip != ship)
          {
          if(revenge != null && otherShip.isCrewOrOwner(crew.name) && !otherShip.isCrewOrOwner(revenge.name))
            {
            continue;
            }
          if((tk.renvivex.spaceteamserver.DataFiles.isShieldBeamBlocking() && otherShip.shields > b.power && !otherShip.freeDoors))
            {
            continue;
            }
          }
        crewList.add(crew);
        max--;
        }
      }
    Vector2D from = ship.getBeamOrigin(b, true);
    if(!crewList.isEmpty())
      {
      b.setCooldown(100);
      for(Crewman toSpawn : crewList)
        {
        for(Player player : entities.players)
          {
          tk.renvivex.spaceteamserver.DataFiles.network.sendBeam(player, toSpawn, (int)toSpawn.position.x, (int)toSpawn.position.y, (int)from.x, (int)from.y);
          }
        moveEntity(toSpawn, from);
        }
      }
    // Debris on the target tile moves to the beam origin even when no crew were beamed.
    Iterator<Debris> itr = entities.getDebrisIn(tile.getBounds()).iterator();
    while(itr.hasNext())
      {
      Debris debris = itr.next();
      debris.position = from.copy();
      }
    }
  /**
   * Sends people from this ship to a target tile. canPlace allows empty space, the same ship, or
   * an uncloaked ship whose shields are at most the beam's power or that has free doors; otherwise
   * only a releaser who is crew of the target ship continues. A guest may beam everyone only if
   * the beam allows guests.
   */
  public void beamPlayersTo(Player releaser, Ship ship, Beam b, Vector2D to, boolean self, boolean beamAll)
    {
    Tile newTile = getTileAt(to);
    if(newTile == null || !newTile.isBeamable()) return;
    Ship otherShip = newTile.getShip();
    boolean canPlace = otherShip == null || otherShip == ship || (!otherShip.cloaking && (otherShip.shields <= b.power || otherShip.freeDoors));
    if(!canPlace && (releaser == null || !otherShip.isCrewOrOwner(releaser.name))) return;
    if(beamAll && releaser != null && !ship.isCrewOrOwner(releaser.name) && !b.allowsGuests()) return;
    ArrayList<Crewman> crewList = new ArrayList<Crewman>();
    int max = b.capacity;
    Player sendBack = releaser;
    // With self set, the releaser goes first and uses one capacity slot.
    if(self && sendBack != null)
      {
      crewList.add(sendBack);
      max--;
      }
    if(max > 0 && beamAll)
      {
      for(Crewman crew : getEntitiesIn(ship))
        {
        // When a releaser exists, only entities whose id is in the releaser's flags are taken;
        // each must stand on a tile bound to this beam, and those not crew of the ship also need
        // canPlace.
        if(crew == sendBack || crew.isInactive() || (sendBack != null && !sendBack.flags.contains(crew.id))) continue;
        if(crew.tile != null && crew.tile.beam == b && (canPlace || ship.isCrewOrOwner(crew.name)))
          {
          crewList.add(crew);
          max--;
          if(max <= 0) break;
          }
        }
      }
    if(!crewList.isEmpty())
      {
      b.setCooldown(100);
      }
    for(Crewman toSpawn : crewList)
      {
      // Each person gets a spawn position chosen by the target tile, and the beam is announced to
      // all players before the move.
      Vector2D from = newTile.getSpawnPosition(toSpawn);
      for(Player player : entities.players)
        {
        tk.renvivex.spaceteamserver.DataFiles.network.sendBeam(player, toSpawn, (int)toSpawn.position.x, (int)toSpawn.position.y, (int)from.x, (int)from.y);
        }
      moveEntity(toSpawn, from);
      }
    }
  /**
   * Drops any held item before moving to a copy of the target position, then refreshes AIs.
   */
  private void moveEntity(Crewman toSpawn, Vector2D to)
    {
    toSpawn.clearHoldItem();
    toSpawn.position = to.copy();
    toSpawn.updateAis();
    }
  /**
   * For each active player on the ship: stops its AI, makes it idle and empties its inventory.
   */
  public void evictShipEntities(Ship ship)
    {
    List<Crewman> placeTo = getEntitiesOnShip(ship);
    for(Crewman c : placeTo)
      {
      c.stopAi();
      c.becomeIdle();
      if(c instanceof Player)
        {
        ((Player) c).inventory.clear();
        }
      c.updateAis();
      }
    }
  /**
   * Sends player p the full sector state: each ship with its events, cells and details, then the
   * openings, then every mob and every player. Nothing is removed from any list here.
   */
  public void removePlayerFully(Player p)
    {
    removeFromShips(p);
    removeFromMobs(p);
    removeFromPlayers(p);
    }
  private void removeFromShips(Player p)
    {
    for(int i = 0; i < ships.size(); i++)
      {
      Ship ship = ships.get(i);
      tk.renvivex.spaceteamserver.DataFiles.network.sendShip(p, ship);
      ship.applyEvents(Arrays.asList(p), true);
      ship.refreshCellsString();
      tk.renvivex.spaceteamserver.DataFiles.network.sendShipDetails(p, ship);
      }
    refreshPlayer(p);
    }
  private void removeFromMobs(Player p)
    {
    for(int i = entities.mobs.size()-1; i >= 0; i--)
      {
      Crewman mob = entities.mobs.get(i);
      tk.renvivex.spaceteamserver.DataFiles.network.sendEntity(p, mob);
      }
    }
  private void removeFromPlayers(Player p)
    {
    for(int i = entities.players.size()-1; i >= 0; i--)
      {
      Player player = entities.players.get(i);
      tk.renvivex.spaceteamserver.DataFiles.network.sendEntity(p, player);
      }
    }
  public List<Ship> getShipsIn(Rectangle view)
    {
    List<Ship> inView = new ArrayList<Ship>();
    for(int i = 0; i < ships.size(); i++)
      {
      Ship q = ships.get(i);
      if(view.intersects(q.getBounds()))
        {
        inView.add(q);
        }
      }
    return inView;
    }
  /**
   * Horizontal neighbours only, excluding (x, y): range 2 gives the cells at x-1, x+1, x-2, x+2 in
   * that order, nearest first and left before right. Off-grid cells are left out.
   */
  public List<Tile> getTilesInRange(int x, int y, int range)
    {
    List<Tile> tiles = new ArrayList<Tile>();
    int l = 1;
    while(l <= range)
      {
      Tile t = getTile(x-l, y);
      if(t != null)
        {
        tiles.add(t);
        }
      t = getTile(x+l, y);
      if(t != null)
        {
        tiles.add(t);
        }
      l++;
      }
    return tiles;
    }
  /**
   * Gathers a diamond of cells around the tile at to, where row offset plus column offset is at
   * most range. Range 2 covers 13 cells: 5 on the centre row, 3 on each row one away and 1 on each
   * row two away. The set removes duplicates, then tiles without a ship or broken are dropped and
   * the rest grouped by ship.
   */
  public Map<Ship, Set<Tile>> getShipTilesNear(Vector2D to, int range)
    {
    Set<Tile> gridList = new HashSet<Tile>();
    Tile t = getTileAt(to);
    if(t != null)
      {
      gridList.add(t);
      if(range > 0)
        {
        gridList.addAll(getTilesInRange(t.x, t.y, range));
        int l = 1;
        while(l <= range)
          {
          Tile grid = getTile(t.x, t.y-l);
          if(grid != null)
            {
            gridList.add(grid);
            }
          gridList.addAll(getTilesInRange(t.x, t.y - l, range-l));
          grid = getTile(t.x, t.y+l);
          if(grid != null)
            {
            gridList.add(grid);
            }
          gridList.addAll(getTilesInRange(t.x, t.y + l, range-l));
          l++;
          }
        }
      }
    Map<Ship, Set<Tile>> ret = new HashMap<Ship, Set<Tile>>();
    for(Tile tile : gridList)
      {
      Ship ship = tile.getShip();
      if(ship == null || tile.isBroken()) continue;
      // Reuses the ship's set if present, otherwise starts a new one; put is harmless when the set
      // already exists.
      Set<Tile> tiles = ret.get(ship);
      if(tiles == null)
        {
        tiles = new HashSet<Tile>();
        }
      tiles.add(tile);
      ret.put(ship, tiles);
      }
    return ret;
    }
  /**
   * Announces one entity to reachable players; notifyPlayersOfPlayer below does the same for a
   * Player.
   */
  private void notifyPlayersOfEntity(Crewman c)
    {
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.canReachFightTarget())
        {
        tk.renvivex.spaceteamserver.DataFiles.network.sendEntity(player, c);
        }
      }
    }
  private void notifyPlayersOfPlayer(Player p)
    {
    for(int i = 0; i < entities.players.size(); i++)
      {
      Player player = entities.players.get(i);
      if(player.canReachFightTarget())
        {
        tk.renvivex.spaceteamserver.DataFiles.network.sendEntity(player, p);
        }
      }
    }
  }
