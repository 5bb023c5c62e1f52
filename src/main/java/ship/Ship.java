/*
 * Simulates one ship on a grid of Tile cells with installed ShipSystem modules, energy pools, crew
 * and AI tasks, and pushes changed values to the connections of its controller Sector. Each call
 * to update() runs reactor heat and power allocation while health is above zero, or the
 * escape-then-countdown path once it reaches zero. It then refreshes the has* flags from working
 * systems, advances jump, warp, alarm and cloak timers, and moves oxygen and fire between cells.
 * Last it runs AI tasks and door links and sends status deltas. Systems are placed cell by cell
 * through addSystem or load. recalcCapacity and recalcStats derive the maxima that clampStats
 * keeps current values under, and refresh() reruns all of these.
 */
package ship;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.CountTrigger;
import tk.renvivex.spaceteamserver.GameServer;
import tk.renvivex.spaceteamserver.NamedParticipant;
import tk.renvivex.spaceteamserver.Trigger;
import tk.renvivex.spaceteamserver.Vector2D;

/**
 * Fields such as position, id, boundsWidth and boundsHeight are used here but declared nowhere in
 * this class, so they come from FrameContext or its supertypes.
 */
public class Ship extends FrameContext {

    //<editor-fold defaultstate="collapsed" desc="messages">
    private static final int DOOR_AUTO_CLOSE = 1;
    /**
     * Message codes passed as the type argument of sendUpdate. Numbering restarts at 1 in each of
     * the three groups, so DOOR_AUTO_CLOSE, OWNER and HEALTH all carry the value 1.
     */
    private static final int FREE_DOORS = 2;
    private static final int FREE_O2 = 3;
    private static final int FREE_MEDICAL = 4;
    private static final int FREE_SENSORS = 5;
    private static final int DESTROYED = 6;
    private static final int ESCAPED = 7;
    private static final int CLOAK = 8;
    private static final int ALARM_ON = 9;
    /**
     * Second code group, used for owner, name, crew list, cell oxygen data and shade strings.
     */
    private static final int OWNER = 1;
    private static final int NAME = 2;
    private static final int UPDATE_CREW = 3;
    private static final int OXYGEN_CELLS = 4;
    private static final int SHADE_SHIP = 5;
    private static final int SHADE_SHIELDS = 6;
    /**
     * Third code group, used by sendStatusUpdates for numeric values that are resent whenever they
     * change.
     */
    private static final int HEALTH = 1;
    private static final int SHIELDS = 2;
    private static final int OXYGEN = 3;
    private static final int MAX_ENERGY = 4;
    private static final int STORED_ENERGY = 5;
    private static final int MAX_STORED_ENERGY = 6;
    private static final int MAX_ENGINE_CHARGE = 7;
    private static final int ENGINE_CHARGE = 8;
    private static final int ENGINE_ENERGY = 9;
    private static final int MAX_HYPERDRIVE_ENERGY = 10;
    private static final int HYPERDRIVE_ENERGY = 11;
    private static final int MAX_HYPERDRIVE_CHARGE = 12;
    private static final int HYPERDRIVE_CHARGE = 13;
    private static final int MAX_CLOAK_ENERGY = 14;
    private static final int CLOAK_ENERGY = 15;
    private static final int MAX_CLOAK_CHARGE = 16;
    private static final int CLOAK_CHARGE = 17;
    private static final int DESTROY_COUNTDOWN = 18;
    private static final int DOOR_LEVEL = 19;
    private static final int MISSILE_AMMO = 20;
    private static final int DRONE_AMMO = 21;
    private static final int JUMP_PREP_TIME = 22;
    private static final int WARP_TIME = 23;
    private static final int SCRAP = 24;
    private static final int MAX_SHIELDS = 25;
    private static final int POWER_INCOME = 26;
    private static final int REACTOR_OUTPUT = 27;
    //</editor-fold>

    public static final int MAX_ENGINE_POWER = 15;
    public static final int MAX_HYPERDRIVE_POWER = 15;
    public static final int MAX_CLOAK_POWER = 15;
    /**
     * addTravelPoint drops the oldest entry only when the list already holds more than this many.
     * The list therefore settles at 11 points: at size 10 a point is appended without removal, and
     * at size 11 one is removed before the append.
     */
    private static final int MAX_TRAVEL_POINTS = 10;
    public boolean escaped;
    public ShipClass shipClass;
    public HullType hullType;
    public String description = "";
    /**
     * Indexed [row][column]. fillGrid stores the column in Tile.gridX and the row in Tile.gridY,
     * and getCell takes (column, row).
     */
    public Tile[][] cells; //rows, columns
    /**
     * Set only through setPosition. This is independent of the position vector used for pixel
     * placement.
     */
    public int originX, originY;
    public int maxHealth = 30;
    /**
     * health starts at the initial maxHealth of 30. batteryCapacity is rebuilt by recalcCapacity
     * and is also the cap on engineEnergy.
     */
    public int health = maxHealth, batteryCapacity;
    public int shields, maxShields;
    /**
     * Percentage from 0 to 100, recomputed every tick in distributePower from the average oxygen
     * of the interior cells.
     */
    public int oxygen;
    public List<ShipSystem> systems = new ArrayList<>();
    public String owner = "", layoutName = "none", subtitle = "";
    //crew
    public final HashSet<String> crew = new HashSet<>();
    /**
     * storedEnergy is filled by working reactors in updateHeat and handed out to systems and pools
     * by allocatePower. It is clamped to maxStoredEnergy at the start of each allocation.
     */
    public int storedEnergy, maxStoredEnergy, maxEngineCharge, engineCharge, engineEnergy, maxHyperdriveEnergy, hyperdriveEnergy;
    public int maxHyperdriveCharge, hyperdriveCharge, maxCloakEnergy;
    /**
     * cloakPerCharge is the amount cloakEnergy loses per tick while cloaking. recalcStats sets it
     * from total cloak capacity and duration.
     */
    public int cloakEnergy, maxCloakCharge, cloakCharge, cloakPerCharge;
    /**
     * reactorOutput is the summed output of working reactors this tick. powerIncome is the total
     * charge demand counted by allocatePower, and update compares the two to decide on a reactor
     * boost.
     */
    public int reactorOutput, powerIncome;
    public boolean inSafeZone, transparentCells;
    public boolean destroyed;
    /**
     * Number of ticks between escape and the destroyed flag, which is five seconds at the server
     * tick rate.
     */
    public int destroyCountdown = 5 * GameServer.ticksPerSecond;
    /**
     * Best level and best maximum among working DoorControl systems. doorLevelMax never drops
     * below 1.
     */
    public int doorLevel, doorLevelMax;
    public String name = "No name";
    /**
     * Recomputed at every update from getSystemByType, so each flag means at least one matching
     * system is neither disabled nor damaged. The exception is hasDoorControlAny, which also
     * counts broken door controls.
     */
    public boolean hasDoorControlAny, hasDoorControl, hasReactor,
            hasOxygen, hasMedical, hasHyperdrive, hasCloaking,
            hasEngines, hasWeapons, hasSensors, doorsAutoClose = true;
    /**
     * Each setter broadcasts only when the value actually changes.
     */
    public boolean freeDoors, freeO2, freeMed, freeSensors;
    public int missileAmmo;
    public int droneAmmo;
    /**
     * Owning sector. Many operations, such as broadcasts, door links, jumps and AI tasks, quietly
     * do nothing while this is null.
     */
    public Sector controller;
    /**
     * Jump state: jumpPending counts jumpPrepTimer down in updateJumpState. A target of (-1, -1)
     * means leaving the sector rather than moving within the map.
     */
    public boolean jumpPending;
    public int jumpPrepTimer;
    public int jumpX, jumpY;
    /**
     * Warp state is checked before jump state in updateJumpState, so a pending warp delays a
     * pending jump until it has resolved.
     */
    public boolean warpPending;
    public int warpTimer, warpX, warpY;
    /**
     * Incremented by countExposedWalls and never reset in this class.
     */
    public int exposedEdges;
    /**
     * AI tasks run in list order by updateAiTasks. Finished entries are pruned after every run.
     */
    public ArrayList<Condition3> behaviours = new ArrayList<Condition3>();
    public int scrap;
    public int baseScore;
    /**
     * Ship ids that have attacked this ship. It is emptied on every update when the server enables
     * attacker reset.
     */
    public HashSet<String> attackers = new HashSet<String>();
    public int totalShieldStrength;
    /**
     * One slot per cargo position, sized from the hull class with at least one slot. Null entries
     * are free slots.
     */
    public NamedParticipant[] cargo;
    public int rarity = 100;
    public String shadeShip, shadeShields;
    /**
     * Ticks left before the alarm lapses. It is refilled by resetAlarm on damage or attack.
     */
    public int alarmTimer;
    public HashSet<Point> explorationPoints = new HashSet<Point>();
    public List<Point> travelPoints = new ArrayList<>();
    /**
     * doorLinks lists hatches that face empty adjacent tiles, rebuilt by buildDoorLinks.
     * doorLinkMap holds active timed triggers keyed by "column_row_directionCode".
     */
    public ArrayList<Trigger> doorLinks = new ArrayList<Trigger>();
    public HashMap<String, CountTrigger> doorLinkMap = new HashMap<String, CountTrigger>();
    public String distressMessage;
    /**
     * Most recent cell data string. It holds dirty-cell deltas during ticks and full data after
     * refreshCellsString.
     */
    public String cellsString = "";
    public boolean inCombat;
    /**
     * Semicolon-terminated list of Fighter names, for example "A;B;". It is kept in step with
     * installed fighters by updateWeaponsOrder.
     */
    public String weaponsOrder = "";
    public boolean hackAlert = true,
            boardingAlert = true;
    public ArrayList<String> deathEvents = new ArrayList<>();
    public ArrayList<String> damageEvents = new ArrayList<>();
    public ArrayList<String> jumpEvents = new ArrayList<>();
    public boolean randomDeathEvent,
            randomDamageEvent,
            randomJumpEvent,
            cloaking, alarmActive;
    /**
     * Keys "2:1", "1:2" and "2:2" map to the top-left grid points of free two-cell or four-cell
     * areas found by buildCellGroups.
     */
    public HashMap<String, Set<Point>> cellGroups = new HashMap<>();
    public boolean selfDefense, peacekeeperPresent, traderPresent;
    /**
     * Attached to this ship in the constructor. updateAiTasks stops it when self-defense is on and
     * no hostile ships remain.
     */
    private EnemyShooter eventHandler;
    public int extraBase;
    /**
     * Set by requestJump and requestWarp so that the pending move completes even without a working
     * hyperdrive or engines. Cleared when the move happens.
     */
    private boolean jumpRequested;
    private boolean warpRequested;

    /**
     * Hazards this ship ignores. They are saved as one HAZARD_IMMUNITY line each and copied by
     * copyTo.
     */
    private final Set<HazardType> hazardImmunities = new HashSet<>();
    private boolean noSectorEvents;

    /**
     * Copies the vector so the caller's instance is not shared. It then builds a 5x5 grid of
     * blocked cells and attaches the event handler before anything else can tick the ship.
     */
    public Ship(Vector2D s) {
        position = new Vector2D(s.x, s.y);
        resize(5, 5);
        eventHandler = new EnemyShooter();
        eventHandler.attach(this);
    }

    /**
     * Returns the highest level among sensor systems that are neither disabled nor damaged, or 0
     * if there are none. For example, levels 3 (damaged) and 1 give 1.
     */
    public int getSensorLevel() {
        int t = 0;
        for (ShipSystem b : getSystemsOfType(ModuleKind.SENSORS)) {
            if (b.disabled || b.isDamaged() || ((SensorSystem) b).level <= t)
                continue;
            t = ((SensorSystem) b).level;
        }
        return t;
    }

    /**
     * Replaces the whole grid with blocked cells. Old tiles and the system references they held
     * are dropped, but the systems list itself is left as it is.
     */
    public void resize(int columns, int rows) {
        cells = new Tile[rows][columns];
        fillBlocked();
        updateWalls();
    }

    /**
     * Same as the two-argument resize, but every new cell starts in the given state.
     */
    public void resize(int columns, int rows, CellState s) {
        cells = new Tile[rows][columns];
        fillGrid(s);
        updateWalls();
    }

    /**
     * Here x walks rows and y walks columns. An interior cell gets a wall on each side that
     * touches the grid edge or a non-interior neighbour. Walls are only ever set to true, never
     * cleared.
     */
    public void updateWalls() {
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells[0].length; y++) {
                if (cells[x][y].isInterior()) {
                    // A top row cell has no neighbour above, so its top wall is set before cells[x
                    // - 1] could be read out of range.
                    if (x == 0)
                        cells[x][y].wallTop = true;
                    else if (!cells[x - 1][y].isInterior())
                        cells[x][y].wallTop = true;
                    if (x == cells.length - 1)
                        cells[x][y].wallBottom = true;
                    else if (!cells[x + 1][y].isInterior())
                        cells[x][y].wallBottom = true;
                    if (y == 0)
                        cells[x][y].wallLeft = true;
                    else if (!cells[x][y - 1].isInterior())
                        cells[x][y].wallLeft = true;
                    if (y == cells[0].length - 1)
                        cells[x][y].wallRight = true;
                    else if (!cells[x][y + 1].isInterior())
                        cells[x][y].wallRight = true;
                }
            }
        }
    }

    /**
     * Blocked is the default state for a freshly resized grid.
     */
    private void fillBlocked() {
        fillGrid(CellState.BLOCKED);
    }

    /**
     * Creates a fresh Tile per slot owned by this ship, then refreshes the pixel bounds because
     * the grid size may have changed.
     */
    private void fillGrid(CellState s) {
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells[0].length; y++) {
                Tile c = new Tile(x, y);
                c.setState(s);
                // Tile coordinates are swapped relative to the loop variables: gridX holds the
                // column and gridY the row.
                c.gridX = y;
                c.gridY = x;
                c.setShip(this);
                cells[x][y] = c;
            }
        }
        updateBounds();
    }

    /**
     * Bounds are the grid size at 48 units per cell. For example, a 5x5 grid gives 240 by 240.
     */
    public void updateBounds() {
        boundsWidth = (int) getPixelWidth();
        boundsHeight = (int) getPixelHeight();
    }

    /**
     * Order matters. Power and heat are handled first, then flags, movement, cloak, oxygen, AI and
     * door links, and sendStatusUpdates comes last so that clients see this tick's final values.
     */
    @Override
    public void update() {
        // Combat state is refreshed first because allocatePower, AI tasks and later steps read
        // inCombat.
        updateInCombat();
        if (health > 0) {
            updateHeat();
            allocatePower();
            // A reactor boost is applied only when demand exceeds reactor output and the pool
            // cannot cover the demand. For example, income 12, output 8 and stored 5 trigger the
            // boost.
            if (powerIncome > reactorOutput)
                if (storedEnergy < powerIncome)
                    distributeReactorPower(GameServer.getReactorBoost());
        } else if (!escaped)
            escape();
        else if (destroyCountdown <= 0) {
            destroyed = true;
            fireDeathEvents();
            sendUpdate(DESTROYED, destroyed, false);
        } else
            destroyCountdown -= 1;
        // The flags are refreshed after allocatePower. Power allocation in this tick therefore
        // still sees the hasEngines, hasHyperdrive and hasCloaking values from the previous tick.
        hasDoorControl = checkDoorControl();
        hasReactor = checkReactor();
        hasDoorControlAny = checkDoorControlAny();
        hasOxygen = checkOxygen();
        hasMedical = checkMedical();
        hasWeapons = checkWeapons();
        hasHyperdrive = checkHyperdrive();
        hasCloaking = checkCloaking();
        hasEngines = checkEngines();
        hasSensors = checkSensors();
        updateJumpState();
        updateCloak();
        distributePower();
        // AI tasks run only on an authoritative server and never for ships in a RemoteSector.
        if (!(controller instanceof RemoteSector))
            if (GameServer.isAuthoritative())
                updateAiTasks();
        if (hasReactor && GameServer.isSimulationEnabled())
            if (!hasPlayerController())
                notifyControllerUpdate();
        updateDoorLinks();
        // When enabled, the attacker list lasts one tick only.
        if (GameServer.isAttackerResetEnabled())
            clearAttackers();
        sendStatusUpdates();
    }

    /**
     * With no controller, the previous inCombat value is kept unchanged.
     */
    private void updateInCombat() {
        if (controller != null) {
            inCombat = controller.getEnemies(this).size() > 0;
        }
    }

    private void clearAttackers() {
        attackers.clear();
    }

    /**
     * Ticks every timed door trigger once. Triggered ones reopen their door, and expired ones
     * close it and leave the map. Keys are gathered first so the map is not changed while it is
     * being iterated.
     */
    private void updateDoorLinks() {
        ArrayList<String> keysToClose = new ArrayList<String>(), keysToOpen = new ArrayList<String>();
        for (Map.Entry<String, CountTrigger> e1 : doorLinkMap.entrySet()) {
            e1.getValue().tick();
            if (e1.getValue().isTriggered())
                keysToOpen.add(e1.getKey());
            else if (e1.getValue().isExpired())
                keysToClose.add(e1.getKey());
        }
        // Doors are touched only when a doorLinks entry matches the trigger's tile column, row and
        // direction. The controller performs the open or close by the tile's grid coordinates.
        int t = doorLinks.size() - 1;
        if (controller != null) {
            for (String e1 : keysToOpen) {
                CountTrigger t2 = doorLinkMap.get(e1);
                for (int i = t; i >= 0; i--) {
                    Trigger w = doorLinks.get(i);
                    if (w.tile.column == t2.tile.column && w.tile.row == t2.tile.row && w.direction == t2.direction)
                        controller.openDoor(t2.tile.gridX, t2.tile.gridY, t2.direction);
                }
            }
        }
        // Expired triggers are removed from the map even without a controller. In that case their
        // door is just not closed.
        for (String e1 : keysToClose) {
            CountTrigger t2 = doorLinkMap.get(e1);
            doorLinkMap.remove(e1);
            if (controller != null) {
                for (int i = t; i >= 0; i--) {
                    Trigger w = doorLinks.get(i);
                    if (w.tile.column == t2.tile.column && w.tile.row == t2.tile.row && w.direction == t2.direction)
                        controller.closeDoor(t2.tile.gridX, t2.tile.gridY, t2.direction);
                }
            }
        }
    }

    /**
     * For each door link whose door is currently open, setDoorway toggles that doorway on both
     * neighbouring cells.
     */
    public void applyDoorLinks() {
        for (Trigger t : doorLinks) {
            if (t.tile.isDoorOpen(t.direction))
                setDoorway(t.tile.column, t.tile.row, t.direction);
        }
    }

    /**
     * A boost of 0 is a no-op. Otherwise each working reactor that is not cooling down gets the
     * full amount added.
     */
    private void distributeReactorPower(int t) {
        if (t == 0)
            return;
        for (ShipSystem b : getWorkingSystemsOfType(ModuleKind.REACTOR)) {
            if (b.cooldown > 0)
                continue;
            b.addPower(t);
        }
    }

    private void notifyControllerUpdate() {
        controller.updateShip(this);
    }

    /**
     * Ships in a RemoteSector count as player-controlled. That status changes allocation rules, AI
     * and controller sync.
     */
    private boolean hasPlayerController() {
        return controller instanceof RemoteSector;
    }

    /**
     * Both presence flags are rebuilt from scratch every tick, so they are true only while a
     * matching task is eligible this tick.
     */
    private void updateAiTasks() {
        peacekeeperPresent = false;
        traderPresent = false;
        // With no tasks, the only AI left is self-defense. Its handler is stopped once the sector
        // reports no hostile ships for this ship.
        if (behaviours.isEmpty() && controller != null) {
            if (selfDefense)
                if (controller.getHostileShips(this).isEmpty())
                    eventHandler.stop();
        } else {
            boolean s = false;
            for (Condition3 f : behaviours) {
                if (f.finished)
                    continue;
                // A task is eligible out of combat only when marked activeWhenIdle, and in combat
                // only when not pausedInCombat.
                if (!(inCombat || f.activeWhenIdle) || inCombat && f.pausedInCombat)
                    continue;
                if (f.aiType == AiType.PEACE_KEEPER)
                    peacekeeperPresent = true;
                else if (f.aiType == AiType.TRADER)
                    traderPresent = true;
                // once one task has run, the rest stay idle this tick
                if (s)
                    f.idle();
                else if (f.execute())
                    s = true;
            }
        }
        // Pruning happens after iteration so the loop never removes from the list it walks.
        removeFinishedTasks();
    }

    /**
     * The loop walks backwards so that removing an element does not shift the indices still to be
     * visited.
     */
    private void removeFinishedTasks() {
        for (int i = behaviours.size() - 1; i >= 0; i--) {
            if (behaviours.get(i).finished)
                behaviours.remove(i);
        }
    }

    /**
     * Keeps the owner among the crew. A departed owner is cleared, and an ownerless ship with crew
     * takes the first name that the HashSet iteration yields, which follows no defined order.
     */
    public void validateOwner() {
        if (hasOwner() && !containsCrew(owner))
            clearOwner();
        if (!hasOwner() && hasCrew())
            for (String s : crew) {
                setOwner(s);
                break;
            }
    }

    /**
     * Moves oxygen between cells rather than power. In the first pass each open door either evens
     * out oxygen with an interior neighbour or empties the cell when it opens onto nothing. In the
     * second pass every interior cell gains production and loses breach and fire drain.
     */
    private void distributePower() {
        Tile d;
        Tile e;
        Tile f;
        Tile g;
        for (int y = 0; y < cells.length; y++) {
            for (int x = 0; x < cells[0].length; x++) {
                Tile c = cells[y][x];
                if (c != null && c.isInterior()) {
                    // getCell takes (column, row), so d is the cell above, e below, f to the left
                    // and g to the right.
                    d = getCell(x, y - 1);
                    e = getCell(x, y + 1);
                    f = getCell(x - 1, y);
                    g = getCell(x + 1, y);
                    // Cells are visited row by row and each open door is handled from both of its
                    // sides. A shared door can therefore be equalized twice per tick.
                    if (c.isDoorOpen(Direction.UP))
                        if (d != null && d.isInterior())
                            equalizePower(c, d);
                        else
                            c.oxygen = 0;
                    if (c.isDoorOpen(Direction.DOWN))
                        if (e != null && e.isInterior())
                            equalizePower(c, e);
                        else
                            c.oxygen = 0;
                    if (c.isDoorOpen(Direction.LEFT))
                        if (f != null && f.isInterior())
                            equalizePower(c, f);
                        else
                            c.oxygen = 0;
                    if (c.isDoorOpen(Direction.RIGHT))
                        if (g != null && g.isInterior())
                            equalizePower(c, g);
                        else
                            c.oxygen = 0;
                    if (c.isBurning() && GameServer.isSimulationEnabled()) {// burning cells may spread fire to neighbours
                        tryConductPower(c, Direction.UP, d);
                        tryConductPower(c, Direction.DOWN, e);
                        tryConductPower(c, Direction.LEFT, f);
                        tryConductPower(c, Direction.RIGHT, g);
                    }
                }
            }
        }
        // Production stays 0 when simulation is disabled, so cells then change only through drains
        // and equalization.
        int s = 0;
        if (GameServer.isSimulationEnabled())
            s = calculateOxygenProduction();
        int k = 0, t = 0;
        for (int y = 0; y < cells.length; y++) {
            for (int x = 0; x < cells[0].length; x++) {
                Tile c = cells[y][x];
                if (c != null && c.isInterior()) {
                    int v = 0, h = 0;
                    // Breach and fire drain are both subtracted in the same step as production.
                    if (c.breach > 0)
                        v = GameServer.getBreachDrain();
                    if (c.fire > 0) {
                        h = GameServer.getFireDrain();
                        if (GameServer.isAuthoritative())
                            applyFireDamage(c);
                    }
                    // The result is clamped to the range from 0 to the server's per-cell maximum
                    // before the cell applies its own clamp.
                    c.oxygen = Math.max(0, Math.min(GameServer.getMaxCellOxygen(), c.oxygen + s - v - h));
                    c.clampOxygen();
                    t += 1;
                    k += c.oxygen;
                    if (GameServer.isAuthoritative())
                        c.syncState();
                }
            }
            if (GameServer.isAuthoritative()) {
                // getCellsString(false) collects only the pending data of dirty cells. An empty
                // result means nothing changed and nothing is sent.
                cellsString = getCellsString(false);
                if (!cellsString.isEmpty()) {
                    sendUpdate(OXYGEN_CELLS, cellsString, false);
                }
            }
        }
        // The oxygen level is the average fill as a percentage. For example, a total of 300 over 4
        // cells with a maximum of 100 gives 75. With no interior cells, 0.0/0 is NaN, which the
        // int cast turns into 0.
        oxygen = (int) ((double) k / (t * GameServer.getMaxCellOxygen()) * 100.0);
    }

    /**
     * A gap above 10 moves 30% of it, truncated, from the fuller cell to the emptier one. For
     * example, 80 and 20 become 62 and 38. Smaller gaps set both cells to the integer average, so
     * 15 and 10 both become 12.
     */
    private void equalizePower(Tile c, Tile a) {
        int s = c.oxygen;
        int s1 = a.oxygen;
        int diff = Math.abs(s - s1);
        if (diff > 10) {
            int z = (int) (diff * 0.3);
            if (s > s1) {
                c.oxygen -= z;
                a.oxygen += z;
            } else if (s1 > s) {
                a.oxygen -= z;
                c.oxygen += z;
            }
        } else {
            c.oxygen = (s + s1) / 2;
            a.oxygen = (s + s1) / 2;
        }
    }

    /**
     * Fire reaches neighbour a only if a is interior, not already burning, and holds at least a
     * quarter of the maximum oxygen. The path must have no wall on either side, or be a door that
     * is open or that the ship's door level is too low to hold.
     */
    private void tryConductPower(Tile c, Direction d, Tile a) {
        if (a == null || !a.isInterior() || a.isBurning() || a.oxygen < GameServer.getMaxCellOxygen() / 4)
            return;
        Direction r = GameServer.opposite(d);
        if (!c.hasWall(d) && !a.hasWall(r) || c.hasDoor(d) && (doorLevel < GameServer.getRequiredDoorLevel() || c.isDoorOpen(d)))
            a.ignite();
    }

    /**
     * Only systems with health left take fire damage.
     */
    private void applyFireDamage(Tile c) {
        if (c.system != null)
            if (c.system.health > 0)
                c.system.takeFireDamage();
    }

    /**
     * Sums rate times charge fraction over oxygen systems that are enabled, energy-full and
     * undamaged. The int compound assignment truncates each term, so rate 10 at charge 1 of 3 adds
     * 3. With no production the result is the negative decay, so cells slowly lose air.
     */
    private int calculateOxygenProduction() {
        int s = 0;
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem b = systems.get(i);
            if (b.type != ModuleKind.OXYGEN || b.disabled)
                continue;
            if (!b.energyFull || b.isDamaged())
                continue;
            OxygenSystem m = (OxygenSystem) b;
            s += m.rate * ((double) m.charge / m.maxCharge);
        }
        if (s == 0)
            s = -GameServer.getOxygenDecay();
        return s;
    }

    /**
     * When its timer runs out, a pending move either happens or is dropped, and the pending flag
     * is cleared in both cases. A jump goes ahead regardless of hyperdrive for platforms, explicit
     * requests and sector exits.
     */
    private void updateJumpState() {
        if (warpPending) {
            if (warpTimer > 0)
                warpTimer -= 1;
            else {
                if (hasEngines || warpRequested)
                    performWarp();
                warpPending = false;
            }
        } else if (jumpPending) {
            if (jumpPrepTimer > 0) {
                jumpPrepTimer -= 1;
            } else {
                if (hasHyperdrive || jumpRequested || shipClass == ShipClass.PLATFORM || hasNoJumpTarget())
                    performJump();
                jumpPending = false;
            }
        }
        // Being under attack refills the alarm. Otherwise it counts down by one tick, and without
        // a controller it is zeroed.
        if (controller != null) {
            if (controller.isUnderAttack(this))
                resetAlarm();
            else if (alarmTimer > 0)
                alarmTimer -= 1;
        } else
            alarmTimer = 0;
        updateAlarm();
    }

    /**
     * (-1, -1) is the target meaning to leave the sector altogether.
     */
    private boolean hasNoJumpTarget() {
        return jumpX == -1 && jumpY == -1;
    }

    /**
     * Ammo never goes below zero. Using 5 of 3 missiles leaves 0.
     */
    public void useMissiles(int c) {
        missileAmmo = Math.max(0, missileAmmo - c);
    }

    public void useDrones(int c) {
        droneAmmo = Math.max(0, droneAmmo - c);
    }

    /**
     * The ship is removed from its sector before the ESCAPED broadcast. The broadcast still
     * reaches the sector's connections because the controller reference is kept.
     */
    private void escape() {
        escaped = true;
        if (controller != null) {
            controller.removeShip(this);
        }
        sendUpdate(ESCAPED, escaped, false);
    }

    /**
     * Hands the stored pool to working systems in systems-list order, so earlier systems are
     * served first. For example, with 5 stored and charges of 3 and 4, the first gets 3, the
     * second gets 2, and powerIncome counts 7.
     */
    private void allocatePower() {
        storedEnergy = Math.min(storedEnergy, maxStoredEnergy);
        int s = 0, i = 0;
        for (int y = 0; y < systems.size(); y++) {
            ShipSystem b = systems.get(y);
            if (b.disabled || b.isDamaged())
                continue;
            // Player ships skip systems that are not visible, both for supply and for demand.
            if (hasPlayerController() && !b.visible)
                continue;
            i += b.charge;
            int l = Math.min(b.charge, storedEnergy);
            if (l > 0) {
                storedEnergy -= l;
                b.addEnergy(l);
            }
        }
        // Engine and hyperdrive pools fill here unless a player ship runs in manual power mode.
        if (!hasPlayerController() || !GameServer.isManualPowerMode()) {
            i += engineCharge + hyperdriveCharge;
            if (storedEnergy > 0) {
                if (engineCharge > 0)
                    if (hasEngines) {
                        // The amount credited is limited by the charge, the pool and the remaining
                        // room. The pool still pays min(charge, stored), so with charge 4, stored
                        // 10 and room 1, the pool loses 4 while engines are credited from 1.
                        s = Math.min(Math.min(engineCharge, storedEnergy), batteryCapacity - engineEnergy);
                        storedEnergy -= Math.min(engineCharge, storedEnergy);
                        if (s > 0)
                            engineEnergy += rechargeEngines(s);
                    }
                if (hyperdriveCharge > 0)
                    if (hasHyperdrive) {
                        s = Math.min(Math.min(hyperdriveCharge, storedEnergy), maxHyperdriveEnergy - hyperdriveEnergy);
                        storedEnergy -= Math.min(hyperdriveCharge, storedEnergy);
                        if (s > 0)
                            hyperdriveEnergy += rechargeHyperdrive(s);
                    }
            }
        }
        // Cloak energy fills only while not cloaked, and for player ships only outside manual
        // cloak mode.
        if (!cloaking && (!hasPlayerController() || !GameServer.isManualCloakMode())) {
            i += cloakCharge;
            if (storedEnergy > 0)//has cloak energy & charge
                if (cloakCharge > 0)
                    if (hasCloaking) {
                        s = Math.min(Math.min(cloakCharge, storedEnergy), maxCloakEnergy - cloakEnergy);
                        storedEnergy -= Math.min(cloakCharge, storedEnergy);
                        if (s > 0)
                            cloakEnergy += s;
                    }
        }
        // Demand is recorded even when the pool could not meet it. update() compares it with
        // reactorOutput.
        powerIncome = i;
    }

    /**
     * Negative values drain the pool, and the result is always kept between 0 and maxStoredEnergy.
     */
    public void addStoredEnergy(int l) {
        storedEnergy = Math.max(0, Math.min(maxStoredEnergy, storedEnergy + l));
    }

    /**
     * Under alarm or cloak the credit is exactly s. Otherwise it is at least the idle rate scaled
     * by the charge fraction, so charge 5 of 10 with idle rate 8 gives max(s, 4). The result can
     * exceed the headroom used to compute s.
     */
    private int rechargeHyperdrive(int s) {
        double t;
        if (alarmActive || cloaking)
            t = s;
        else
            t = Math.max(s, ((double) hyperdriveCharge / maxHyperdriveCharge) * GameServer.getIdleChargeRate());
        return (int) t;
    }

    /**
     * Same rule as rechargeHyperdrive, but scaled by the engine charge fraction.
     */
    private int rechargeEngines(int s) {
        double t;
        if (alarmActive || cloaking)
            t = s;
        else
            t = Math.max(s, ((double) engineCharge / maxEngineCharge) * GameServer.getIdleChargeRate());
        return (int) t;
    }

    /**
     * A system that is cooling down or still holds a charge buffer only cools this tick. Ready
     * systems update, and working reactors feed storedEnergy. Every system ticks either way.
     */
    private void updateHeat() {
        int s = 0;
        for (int y = 0; y < systems.size(); y++) {
            ShipSystem b = systems.get(y);
            if (b.cooldown <= 0 && b.chargeBuffer <= 0) {
                b.update();
                if (b.type == ModuleKind.REACTOR)
                    if (!b.disabled && !b.isDamaged()) {
                        s += ((ReactorSystem) b).getOutput();
                        addStoredEnergy(((ReactorSystem) b).getOutput());
                    }
            } else
                b.coolDown();
            b.tick();
        }
        reactorOutput = s;
    }

    /**
     * Takes (column, row) and returns null for anything outside the grid, which lets neighbour
     * lookups at the edges skip explicit bounds checks.
     */
    public Tile getCell(int x, int y) {
        if (y < 0 || y > cells.length - 1)
            return null;
        if (x < 0 || x > cells[y].length - 1)
            return null;
        return cells[y][x];
    }

    /**
     * Width and height are counted in cells: columns and rows respectively.
     */
    public double getWidth() {
        return cells[0].length;
    }

    public double getHeight() {
        return cells.length;
    }

    public double getPixelWidth() {
        return (getWidth() * 48.0);
    }

    public double getPixelHeight() {
        return (getHeight() * 48.0);
    }

    /**
     * Only the simple class name is returned, with no ship name or id.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "";
    }

    public void setPosition(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    /**
     * Toggles the door on cell (x, y) and the opposite-facing door on the neighbour, so both sides
     * of the doorway stay in step. Either cell may be off-grid and is then skipped.
     */
    public void setDoorway(int x, int y, Direction d) {
        Tile c = getCell(x, y);
        if (c != null)
            c.toggleDoor(d);
        if (d == Direction.RIGHT)
            c = getCell(x + 1, y);
        else if (d == Direction.LEFT)
            c = getCell(x - 1, y);
        else if (d == Direction.UP)
            c = getCell(x, y - 1);
        else if (d == Direction.DOWN)
            c = getCell(x, y + 1);
        if (c != null)
            c.toggleDoor(GameServer.opposite(d));
    }

    /**
     * Builds a ship with the no-argument constructor and fills it through copyTo.
     */
    public Ship copy() {
        Ship s = new Ship();
        copyTo(s);
        return s;
    }

    /**
     * Writes the ship to the folder DataBase/Ships/<id> as six files: data.dat, systems.dat,
     * crew.dat, exp.dat, trav.dat and events.dat. If the folder cannot be created, the method logs
     * and returns before writing anything.
     */
    public void save() {
        String w = "DataBase/Ships/" + id;
        File f = new File(w);
        if (!f.exists())
            if (!f.mkdirs()) {
                Logger.getGlobal().info("Could not create dir " + f);
                return;
            }
        List<String> e = new ArrayList<String>();
        e.add("LAYOUT=" + layoutName);
        String s = "";
        for (int i = 0; i < cells.length; i++) {
            for (int x = 0; x < cells[0].length; x++) {
                Tile c = cells[i][x];
                if (!c.hasOpenDoor())
                    continue;
                // Each cell with an open door adds "column:row:" followed by every open direction
                // code with a trailing "%", and then ":;".
                s = s + x + ":" + i + ":";
                for (Direction d : Direction.values()) {
                    if (c.isDoorOpen(d))
                        s = s + d.code + "%";
                }
                s = s + ":;";
            }
        }
        e.add("OPENDOORS=" + s);
        e.add("CELLSDATA=" + getCellsString(true, true));
        e.add("NAME=" + name);
        e.add("HEALTH=" + health);
        e.add("MAX_HEALTH=" + maxHealth);
        e.add("SHIELDS=" + shields);
        e.add("MISSILEAMMO=" + missileAmmo);
        e.add("DRONEAMMO=" + droneAmmo);
        e.add("OXYGEN=" + oxygen);
        e.add("STOREDENRG=" + storedEnergy);
        e.add("ECURCHRG=" + engineCharge);
        e.add("EENRG=" + engineEnergy);
        e.add("HDCURCHRG=" + hyperdriveCharge);
        e.add("HDENRG=" + hyperdriveEnergy);
        e.add("CLOAKCAP=" + maxCloakEnergy);
        e.add("CLOAKCURCHRG=" + cloakCharge);
        e.add("CLOAKENRG=" + cloakEnergy);
        // Booleans are written as "1" or "0".
        e.add("SAFEZONE=" + (inSafeZone ? "1" : "0"));
        e.add("NOSECTOREVENTS=" + (noSectorEvents ? "1" : "0"));
        e.add("TRANSP_CELLS=" + (transparentCells ? "1" : "0"));
        e.add("DOORSAUTOCLOSE=" + (doorsAutoClose ? "1" : "0"));
        e.add("FREEDOORS=" + (freeDoors ? "1" : "0"));
        e.add("FREEO2=" + (freeO2 ? "1" : "0"));
        e.add("FREEMED=" + (freeMed ? "1" : "0"));
        e.add("FREESENS=" + (freeSensors ? "1" : "0"));
        e.add("HACKALERT=" + (hackAlert ? "1" : "0"));
        e.add("BOARDINGALERT=" + (boardingAlert ? "1" : "0"));
        e.add("SCRAP=" + scrap);
        e.add("RARITY=" + rarity);
        e.add("SELF_DEF=" + (selfDefense ? "1" : "0"));
        for (HazardType h : hazardImmunities)
            e.add("HAZARD_IMMUNITY=" + h.name());
        if (distressMessage != null && !distressMessage.isEmpty())
            e.add("DISTRESS=" + distressMessage);
        // The line separator is appended to the value itself, so this entry ends with an extra
        // line break.
        e.add("WEAPONS_ORDER=" + weaponsOrder + System.getProperty("line.separator"));
        if (shadeShip != null)
            if (!shadeShip.isEmpty())
                e.add("SHADE_SHIP=" + shadeShip);
        if (shadeShields != null)
            if (!shadeShields.isEmpty())
                e.add("SHADE_SHIELDS=" + shadeShields);
        // Finished tasks are not saved. Each remaining one is written as its type code followed by
        // its parameters.
        for (Condition3 task : behaviours) {
            if (task.finished)
                continue;
            e.add("AI=" + task.getTypeCode() + task.getParams());
        }
        // The slot index is kept so that cargo reloads into the same positions.
        for (int i = 0; i < cargo.length; i++) {
            NamedParticipant b = cargo[i];
            if (b != null)
                e.add("CARGO=" + i + ":" + b.getCode());
        }
        GameServer.writeLines(w + "/data.dat", e);
        // One list is reused for every file and emptied after each write.
        e.clear();
        for (int i = 0; i < systems.size(); i++) {
            e.add(systems.get(i).serialize());
        }
        GameServer.writeLines(w + "/systems.dat", e);
        e.clear();
        e.add("OWNER=" + owner);
        for (String i : crew)
            e.add("CREW=" + i);
        GameServer.writeLines(w + "/crew.dat", e);
        e.clear();
        for (Point pt : explorationPoints)
            e.add(pt.x + ":" + pt.y);
        GameServer.writeLines(w + "/exp.dat", e);
        e.clear();
        for (Point pt : travelPoints)
            e.add(pt.x + ":" + pt.y);
        GameServer.writeLines(w + "/trav.dat", e);
        e.clear();
        e.add("random_death_event=" + ((randomDeathEvent) ? 1 : 0));
        for (String i : deathEvents)
            e.add("death_event=" + i);
        e.add("random_damage_event=" + ((randomDamageEvent) ? 1 : 0));
        for (String i : damageEvents)
            e.add("damage_event=" + i);
        e.add("random_jump_event=" + ((randomJumpEvent) ? 1 : 0));
        for (String i : jumpEvents)
            e.add("jump_event=" + i);
        GameServer.writeLines(w + "/events.dat", e);
    }

    /**
     * Returns (column, row) points of every cell that has at least one open door.
     */
    public ArrayList<Point> getOpenCells() {
        ArrayList<Point> pts = new ArrayList<Point>();
        for (int i = 0; i < cells.length; i++) {
            for (int y = 0; y < cells[0].length; y++) {
                if (!cells[i][y].hasOpenDoor())
                    continue;
                pts.add(new Point(y, i));
            }
        }
        return pts;
    }

    /**
     * If the system does not fit as given, it is rotated once and retried. A rotation stays
     * applied even when the second try fails. Capacity and stats are recomputed whatever the
     * outcome, while fighters' order and the client broadcast follow a successful placement only.
     */
    public boolean addSystem(ShipSystem r, int x, int y) {
        if (r == null)
            return false;
        if (!canPlaceSystem(r, x, y))
            r.rotate();
        if (!canPlaceSystem(r, x, y)) {
            if (GameServer.isDebug())
                Logger.getGlobal().info(description + " " + name + " not enough space for system " + r.code);
            return false;
        }
        boolean s = placeSystem(r, x, y);
        recalcCapacity();
        recalcStats();
        if (s) {
            if (r instanceof Fighter)
                updateWeaponsOrder();
            if (controller != null)
                for (Connection p : controller.getConnections()) {
                    GameServer.network.sendSystemAdded(p, this, r);
                }
        }
        return s;
    }

    /**
     * The footprint spans gridWidth columns and gridHeight rows from (x, y). Each of its cells
     * must lie in the grid, be interior and free, and have no wall facing another footprint cell.
     * For example, a 2x1 system at (3,4) needs (3,4) without wallRight and (4,4) without wallLeft.
     */
    public boolean canPlaceSystem(ShipSystem r, int x, int y) {
        boolean t = true;
        for (int i = 0; i < r.gridHeight; i++) {
            for (int l = 0; l < r.gridWidth; l++) {
                if ((y + i >= 0) && (y + i < cells.length) && (x + l >= 0) && (x + l < cells[0].length)) {
                    Tile m = cells[y + i][x + l];
                    if (!m.isInterior())
                        t = false;
                    else if (l > 0 && m.wallLeft)
                        t = false;
                    else if (l < r.gridWidth - 1 && m.wallRight)
                        t = false;
                    else if (i > 0 && m.wallTop)
                        t = false;
                    else if (i < r.gridHeight - 1 && m.wallBottom)
                        t = false;
                    else if (m.system != null)
                        t = false;
                } else
                    t = false;
                if (!t)
                    break;
            }
            if (!t)
                break;
        }
        return t;
    }

    /**
     * Marks each footprint cell with the system, binds the system to this ship and initializes it,
     * then appends it to the systems list. Apart from bounds, no fit check is done here, so
     * callers such as load rely on stored positions.
     */
    private boolean placeSystem(ShipSystem r, int x, int y) {
        for (int i = y; i < y + r.gridHeight; i++) {
            for (int l = x; l < x + r.gridWidth; l++) {
                if (i < 0 || i >= cells.length || l < 0 || l >= cells[0].length)
                    return false;
                r.gridX = x;
                r.gridY = y;
                cells[i][l].system = r;
            }
        }
        r.ship = this;
        r.initialize();
        systems.add(r);
        return true;
    }

    /**
     * Each non-empty cell counts one unit of the hull-class capacity, plus one for a wall and one
     * for a system. For example, a walled cell holding a system adds three units.
     */
    private void recalcCapacity() {
        batteryCapacity = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int x = 0; x < cells[0].length; x++) {
                Tile c = cells[i][x];
                if (!c.isEmpty()) {
                    batteryCapacity += GameServer.getCellCapacity(shipClass);
                    if (c.isWall())//walls have some stored capacity
                        batteryCapacity += GameServer.getCellCapacity(shipClass);
                    if (c.system != null)//systems have some stored capacity
                        batteryCapacity += GameServer.getCellCapacity(shipClass);
                }
            }
        }
    }

    /**
     * Rebuilds every maximum from the installed systems, starting from the base storage. Shields
     * count while not disabled, even when damaged, scaled by health: strength 4 at health 3 of 4
     * adds 3. The other system types count only when working.
     */
    public void recalcStats() {
        totalShieldStrength = 0;
        maxStoredEnergy = GameServer.getBaseStorage();
        maxHyperdriveEnergy = 0;
        maxCloakEnergy = 0;
        maxShields = 0;
        maxEngineCharge = 0;
        maxHyperdriveCharge = 0;
        maxCloakCharge = 0;
        int i = 0;
        doorLevel = 0;
        doorLevelMax = 1;
        for (int y = 0; y < systems.size(); y++) {
            ShipSystem b = systems.get(y);
            if (b.type == ModuleKind.SHIELDS) {
                ShieldSystem s = (ShieldSystem) b;
                totalShieldStrength += s.strength;
                if (!b.disabled) {
                    double m = ((s.strength * ((double) s.health / s.maxHealth)));
                    maxShields += m;
                }
            }
            // totalShieldStrength includes disabled shields and fighter bonuses. It differs from
            // maxShields, which counts only enabled shields scaled by health.
            if (b instanceof Fighter) {
                Fighter f = (Fighter) b;
                totalShieldStrength += f.shieldBonus;
            }
            if (b.disabled || b.isDamaged())
                continue;
            if (b.type == ModuleKind.CAPACITOR)
                maxStoredEnergy += b.capacity;
            else if (b.type == ModuleKind.DOOR_CONTROL) {
                doorLevel = Math.max(doorLevel, ((DoorControl) b).level);
                doorLevelMax = Math.max(doorLevelMax, ((DoorControl) b).maxLevel);
            } else if (b.type == ModuleKind.ENGINES) {
                maxEngineCharge += b.maxCharge;
            } else if (b.type == ModuleKind.HYPERDRIVE) {
                maxHyperdriveEnergy += b.capacity;
                maxHyperdriveCharge += b.maxCharge;
            } else if (!b.disabled)
                if (b.type == ModuleKind.CLOAKING) {
                    maxCloakEnergy += b.capacity;
                    maxCloakCharge += b.maxCharge;
                    i += ((CloakingSystem) b).duration * GameServer.ticksPerSecond;
                }
        }
        // Drain per tick equals capacity over total duration. For example, capacity 300 and 5
        // seconds at 30 ticks per second give 2. With no working cloak, the previous value is
        // kept.
        if (i > 0)
            cloakPerCharge = maxCloakEnergy / i;
        clampStats();
    }

    /**
     * Caps each maximum charge at its constant and pulls current charge, shields and energy pools
     * under their maxima. It never raises anything.
     */
    public void clampStats() {
        maxEngineCharge = Math.min(maxEngineCharge, MAX_ENGINE_POWER);
        maxHyperdriveCharge = Math.min(maxHyperdriveCharge, MAX_HYPERDRIVE_POWER);
        maxCloakCharge = Math.min(maxCloakCharge, MAX_CLOAK_POWER);
        engineCharge = Math.min(maxEngineCharge, engineCharge);
        hyperdriveCharge = Math.min(maxHyperdriveCharge, hyperdriveCharge);
        cloakCharge = Math.min(maxCloakCharge, cloakCharge);

        if (shields > maxShields)
            shields = maxShields;
        engineEnergy = Math.min(engineEnergy, batteryCapacity);
        hyperdriveEnergy = Math.min(hyperdriveEnergy, maxHyperdriveEnergy);
        cloakEnergy = Math.min(cloakEnergy, maxCloakEnergy);
    }

    /**
     * Counts flagged edge sides of interior cells that face off-grid or non-interior cells. The
     * count is added to exposedEdges, so repeated calls accumulate.
     */
    public void countExposedWalls() {
        if (cells == null)
            return;
        Tile a;
        for (int i = 0; i < cells.length; i++) {
            for (int l = 0; l < cells[0].length; l++) {
                Tile c = cells[i][l];
                if (!c.isInterior())
                    continue;
                if (c.edgeRight) {
                    a = getCell(l + 1, i);
                    if (a == null || !a.isInterior())
                        exposedEdges += 1;
                }
                if (c.edgeLeft) {
                    a = getCell(l - 1, i);
                    if (a == null || !a.isInterior())
                        exposedEdges += 1;
                }
                if (c.edgeUp) {
                    a = getCell(l, i - 1);
                    if (a == null || !a.isInterior())
                        exposedEdges += 1;
                }
                if (c.edgeDown) {
                    a = getCell(l, i + 1);
                    if (a == null || !a.isInterior())
                        exposedEdges += 1;
                }
            }
        }
    }

    /**
     * Joins each system's status, with each one followed by "%".
     */
    public String serializeSystems() {
        String g = "";
        for (int i = 0; i < systems.size(); i++) {
            g = g + systems.get(i).getStatus() + "%";
        }
        return g;
    }

    /**
     * Each line holds name;code;gridX;gridY;width;height;... A name already on the ship reuses
     * that system, and an unknown name creates one from the code and places it. When m is true,
     * only RepeatSystem entries get their full data loaded. Integer parse errors are not caught,
     * and refresh runs once at the end.
     */
    public void load(List<String> lines, boolean m) {
        for (int i = 0; i < lines.size(); i++) {
            String g = lines.get(i);
            if (g.trim().isEmpty())
                continue;
            String[] args = g.split(";");
            boolean loadData = false;
            String name = args[0];
            int t = Integer.parseInt(args[2]), y = Integer.parseInt(args[3]),
                    w = Integer.parseInt(args[4]), h = Integer.parseInt(args[5]);
            ShipSystem r = getSystemByName(name);
            if (r == null) {
                loadData = true;
                r = GameServer.createSystem(args[1]);
                if (r == null) {
                    Logger.getGlobal().info("Error loading system from code " + g);
                    continue;
                }
                r.name = name;
                r.ship = this;
            }
            r.gridX = t;
            r.gridY = y;
            r.gridWidth = w;
            r.gridHeight = h;
            if (!m || r instanceof RepeatSystem) {
                try {
                    r.load(g);
                } catch (Exception e) {
                    Logger.getGlobal().info(e.getMessage());
                }
                // A stored count of k is rebuilt by resetting to 1 and adding k - 1 instances. For
                // example, 3 leads to two addInstance calls.
                if (r instanceof RepeatSystem) {
                    RepeatSystem r2 = (RepeatSystem) r;
                    if (r2.count > 1) {
                        int k = r2.count;
                        r2.count = 1;
                        for (int x = 1; x < k; x++)
                            r2.addInstance();
                    }
                }
            }
            if (loadData)
                placeSystem(r, r.gridX, r.gridY);
        }
        refresh();
    }

    /**
     * Returns the first system whose name matches, ignoring case, or null.
     */
    public ShipSystem getSystemByName(String name) {
        for (int i = 0; i < systems.size(); i++) {
            if (systems.get(i).name.equalsIgnoreCase(name))
                return systems.get(i);
        }
        return null;
    }

    /**
     * Returns the first matching system that is neither disabled nor damaged. The check* methods
     * turn this into the has* flags.
     */
    public ShipSystem getSystemByType(ModuleKind s) {
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem y = systems.get(i);
            if (y.type == s && !y.disabled)
                if (!y.isDamaged())
                    return y;
        }
        return null;
    }

    /**
     * Returns the first system of the type regardless of its state.
     */
    public ShipSystem getAnySystemByType(ModuleKind s) {
        for (int i = 0; i < systems.size(); i++) {
            if (systems.get(i).type == s)
                return systems.get(i);
        }
        return null;
    }

    public ShipSystem getSystemByCode(String code) {
        for (int i = 0; i < systems.size(); i++) {
            if (systems.get(i).code.equalsIgnoreCase(code))
                return systems.get(i);
        }
        return null;
    }

    /**
     * Matches against each system's code rather than its name. A null or empty argument returns
     * every system.
     */
    public ArrayList<ShipSystem> getSystemsByName(String code) {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem s = systems.get(i);
            if (code == null || code.isEmpty() || code.equalsIgnoreCase(s.code))
                y.add(s);
        }
        return y;
    }

    /**
     * Null and empty names are ignored, as are names that isAssignedElsewhere rejects. Adding a
     * name already present still rebroadcasts the crew list.
     */
    public void addCrew(String g) {
        if (g != null) {
            if (!g.isEmpty()) {
                if (isAssignedElsewhere(g))
                    return;
            } else
                return;
            crew.add(g);
            sendUpdate(UPDATE_CREW, getCrewString(), false);
        }
    }

    /**
     * Returns true when the controller has a crew profile for this id whose allies include this
     * ship's owner. Without a controller or an owner it returns false.
     */
    private boolean isAssignedElsewhere(String code) {
        if (controller == null)
            return false;
        if (!hasOwner())
            return false;
        for (CrewProfile c2 : controller.getCrewById(code)) {
            if (c2.allies.contains(owner))
                return true;
        }
        return false;
    }

    /**
     * Removal uses the exact string. The owner is revalidated afterwards, so removing the owner
     * hands ownership to another crew member.
     */
    public void removeCrew(String m) {
        crew.remove(m);
        validateOwner();
        sendUpdate(UPDATE_CREW, getCrewString(), false);
    }

    public boolean isCrewOrOwner(String m) {
        return containsCrew(m) || isOwner(m);
    }

    /**
     * Iterates a copy of the set under the ship lock and compares ignoring case.
     */
    public synchronized boolean containsCrew(String n) {
        ArrayList<String> g = new ArrayList<String>();
        g.addAll(crew);
        boolean t = false;
        for (String m : g) {
            if (m.equalsIgnoreCase(n)) {
                t = true;
                break;
            }
        }
        return t;
    }

    public boolean isOwner(String k) {
        return owner.equalsIgnoreCase(k);
    }

    public boolean hasOwner() {
        return !owner.isEmpty();
    }

    public boolean hasCrew() {
        return crew.size() > 0;
    }

    public boolean hasOwnerAndCrew() {
        return hasCrew() && hasOwner();
    }

    /**
     * Health is reset to the copy's maxHealth instead of being copied. cellGroups is assigned by
     * reference, so both ships share one map. Cells are cloned with their row, column, oxygen,
     * breach and fire. Systems are copied and placed through addSystem, tasks are copied, and
     * refresh recomputes the derived values.
     */
    public void copyTo(Ship l) {
        l.position = position.copy();
        l.hullType = hullType;
        l.name = name;
        l.baseScore = baseScore;
        l.rarity = rarity;
        // setHullClass also rebuilds the copy's cargo slots, which stay empty.
        l.setHullClass(shipClass);
        l.subtitle = subtitle;
        l.maxHealth = maxHealth;
        l.health = l.maxHealth;
        l.description = description;
        l.layoutName = layoutName;
        l.doorLevel = doorLevel;
        l.doorLevelMax = doorLevelMax;
        l.inSafeZone = inSafeZone;
        l.noSectorEvents = noSectorEvents;
        l.transparentCells = transparentCells;
        l.freeDoors = freeDoors;
        l.freeO2 = freeO2;
        l.freeMed = freeMed;
        l.freeSensors = freeSensors;
        l.destroyed = destroyed;
        l.escaped = escaped;
        l.destroyCountdown = destroyCountdown;
        l.originX = originX;
        l.originY = originY;
        l.batteryCapacity = batteryCapacity;
        l.storedEnergy = storedEnergy;
        l.maxStoredEnergy = maxStoredEnergy;
        l.maxEngineCharge = maxEngineCharge;
        l.maxHyperdriveEnergy = maxHyperdriveEnergy;
        l.maxCloakEnergy = maxCloakEnergy;
        l.maxHyperdriveCharge = maxHyperdriveCharge;
        l.maxCloakCharge = maxCloakCharge;
        l.hyperdriveEnergy = hyperdriveEnergy;
        l.hyperdriveCharge = hyperdriveCharge;
        l.cloakEnergy = cloakEnergy;
        l.cloakCharge = cloakCharge;
        l.engineCharge = engineCharge;
        l.engineEnergy = engineEnergy;
        l.shadeShip = shadeShip;
        l.cells = new Tile[cells.length][cells[0].length];
        l.cellGroups = cellGroups;
        for (int y = 0; y < cells.length; y++) {
            for (int x = 0; x < cells[0].length; x++) {
                Tile c = cells[y][x];
                Tile cl = new Tile(c);
                cl.setShip(l);
                cl.row = y;
                cl.column = x;
                cl.oxygen = c.oxygen;
                cl.breach = c.breach;
                cl.fire = c.fire;
                l.cells[y][x] = cl;
            }
        }
        // The new ship has no controller yet, so addSystem places each copy without any network
        // broadcast.
        for (ShipSystem b : systems)
            l.addSystem(b.copy(), b.gridX, b.gridY);
        for (Condition3 task : behaviours) {
            l.addTask(task.copy());
        }
        l.explorationPoints.addAll(explorationPoints);
        l.travelPoints.addAll(travelPoints);
        l.deathEvents.addAll(deathEvents);
        l.damageEvents.addAll(damageEvents);
        l.jumpEvents.addAll(jumpEvents);
        l.hazardImmunities.addAll(hazardImmunities);
        l.refresh();
    }

    /**
     * The result is clamped between 0 and the current maximum. For example, charge 3 with maximum
     * 5 and n = 4 gives 5.
     */
    public void changeEngineCharge(int n) {
        engineCharge = Math.max(Math.min(engineCharge + n, maxEngineCharge), 0);
    }

    public void changeHyperdriveCharge(int n) {
        hyperdriveCharge = Math.max(Math.min(hyperdriveCharge + n, maxHyperdriveCharge), 0);
    }

    public void changeCloakCharge(int n) {
        cloakCharge = Math.max(Math.min(cloakCharge + n, maxCloakCharge), 0);
    }

    /**
     * An unknown name is ignored.
     */
    public void setSystemPower(String code, int amount) {
        ShipSystem s = getSystemByName(code);
        if (s == null)
            return;
        s.setPower(amount);
    }

    /**
     * Only Fighter systems are aimed at (x, y). Other systems and unknown names are ignored.
     */
    public void moveDoor(String code, double x, double y) {
        ShipSystem s = getSystemByName(code);
        if (s == null)
            return;
        if (s instanceof Fighter) {
            Fighter s2 = (Fighter) s;
            s2.aimAt(x, y);
        }
    }

    /**
     * Only BeamWeapon systems take the aim. The id is passed through to aimBeam.
     */
    public void aimSystem(String code, double x, double y, int id) {
        ShipSystem s = getSystemByName(code);
        if (s == null)
            return;
        if (s instanceof BeamWeapon) {
            BeamWeapon s2 = (BeamWeapon) s;
            s2.aimBeam(x, y, id);
        }
    }

    /**
     * Health stops at 0. The alarm restarts and damage events fire on every call, including for
     * zero damage.
     */
    public void damage(int a) {
        resetAlarm();
        health -= a;
        if (health < 0)
            health = 0;
        fireDamageEvents();
    }

    private void fireDamageEvents() {
        GameServer.fireEvents(this, damageEvents, randomDamageEvent);
    }

    private void fireDeathEvents() {
        GameServer.fireEvents(this, deathEvents, randomDeathEvent);
    }

    private void fireJumpEvents() {
        GameServer.fireEvents(this, jumpEvents, randomJumpEvent);
    }

    public void resetWeapons() {
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem s = systems.get(i);
            if (s instanceof Fighter)
                ((Fighter) s).resetTargeting();
        }
    }

    public void initializeSystems() {
        for (int i = 0; i < systems.size(); i++) {
            systems.get(i).initialize();
        }
    }

    /**
     * Clears the target and firing state of every Fighter.
     */
    public void clearWeaponTargets() {
        ArrayList<Fighter> f = getDoors();
        for (int i = 0; i < f.size(); i++) {
            Fighter w = f.get(i);
            w.clearTarget();
            w.resetFiring();
        }
    }

    private boolean checkDoorControl() {
        return getSystemByType(ModuleKind.DOOR_CONTROL) != null;
    }

    private boolean checkReactor() {
        return getSystemByType(ModuleKind.REACTOR) != null;
    }

    private boolean checkOxygen() {
        return getSystemByType(ModuleKind.OXYGEN) != null;
    }

    private boolean checkWeapons() {
        return getSystemByType(ModuleKind.WEAPONS_CONTROL) != null;
    }

    private boolean checkHyperdrive() {
        return getSystemByType(ModuleKind.HYPERDRIVE) != null;
    }

    private boolean checkCloaking() {
        return getSystemByType(ModuleKind.CLOAKING) != null;
    }

    private boolean checkEngines() {
        return getSystemByType(ModuleKind.ENGINES) != null;
    }

    private boolean checkSensors() {
        return getSystemByType(ModuleKind.SENSORS) != null;
    }

    /**
     * Counts door control systems even when disabled or damaged.
     */
    private boolean checkDoorControlAny() {
        return getAnySystemByType(ModuleKind.DOOR_CONTROL) != null;
    }

    private boolean checkMedical() {
        return getSystemByType(ModuleKind.MEDICAL) != null;
    }

    /**
     * Repeats the door part of recalcStats without touching the other stats.
     */
    public void updateDoorLevel() {
        int level = 0;
        int max = 1;
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem s = systems.get(i);
            if (s.type == ModuleKind.DOOR_CONTROL && !s.disabled && !s.isDamaged()) {
                level = Math.max(level, ((DoorControl) s).level);
                max = Math.max(max, ((DoorControl) s).maxLevel);
            }
        }
        doorLevel = level;
        doorLevelMax = max;
    }

    public Vector2D getSystemPosition(ShipSystem b) {
        return getSystemPosition(b, true);
    }

    /**
     * Maps the system's grid origin to world coordinates with 48 units per cell, where rows grow
     * downward from the top edge at position.y plus half the height. For example, a 5x5 ship at
     * (0,0) with a 1x1 system at column 1, row 2, centered, gives (-48, 0). The uncentered option
     * picks random fractions from 0.10 to 0.89 of the footprint.
     */
    public Vector2D getSystemPosition(ShipSystem b, boolean centered) {
        Vector2D v = null;
        if (b != null) {
            double x = position.x - getPixelWidth() / 2.0 + b.gridX * 48;
            double y = position.y + getPixelHeight() / 2.0 - b.gridY * 48;
            double fx;
            double fy;
            // a random point inside the system's cells unless centered
            if (centered) {
                fx = 0.5;
                fy = 0.5;
            } else {
                Random random = new Random();
                fx = (random.nextInt(80) + 10) / 100.0;
                fy = (random.nextInt(80) + 10) / 100.0;
            }
            v = new Vector2D(x + b.gridWidth * 48 * fx, y - b.gridHeight * 48 * fy);
        }
        return v;
    }

    /**
     * Uses the first system of the kind regardless of state, and returns null when none exists.
     */
    public Vector2D getSystemPosition(ModuleKind k) {
        return getSystemPosition(getAnySystemByType(k));
    }

    /**
     * Shields never exceed maxShields and never drop below zero.
     */
    public void addShields(int amount) {
        shields += amount;
        shields = Math.min(shields, maxShields);
    }

    public void drainShields(int amount) {
        shields -= amount;
        shields = Math.max(shields, 0);
    }

    /**
     * Anyone is allowed unless the ship has both an owner and crew.
     */
    public boolean isCrewAllowed(String m) {
        return !hasOwnerAndCrew() || isCrewOrOwner(m);
    }

    public void tickFires() {
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells[0].length; y++) {
                if (cells[x][y].hasEffect())
                    cells[x][y].updateEffect();
            }
        }
    }

    public void toggleDoorAutoClose() {
        doorsAutoClose = !doorsAutoClose;
        sendUpdate(DOOR_AUTO_CLOSE, doorsAutoClose, true);
    }

    public void toggleSelfDefense() {
        selfDefense = !selfDefense;
    }

    public int countSystems(ModuleKind t) {
        int k = 0;
        for (int i = 0; i < systems.size(); i++) {
            if (systems.get(i).type == t)
                k += 1;
        }
        return k;
    }

    public void clearOwner() {
        owner = "";
        sendUpdate(OWNER, owner, false);
    }

    public void clearCrew() {
        crew.clear();
        sendUpdate(UPDATE_CREW, getCrewString(), false);
    }

    /**
     * Only crew members can become owner, and the broadcast happens only when the name changes,
     * ignoring case. Every system is halted whether or not the owner changed.
     */
    public void setOwner(String e) {
        if (containsCrew(e)) {
            if (!owner.equalsIgnoreCase(e))
                sendUpdate(OWNER, e, false);
            owner = e;
        }
        tickSystems();
    }

    /**
     * Calls halt on each system, walking the list from the end.
     */
    private void tickSystems() {
        for (int i = systems.size() - 1; i >= 0; i--) {
            systems.get(i).halt();
        }
    }

    /**
     * Marks the jump as explicit before scheduling it. The flag is set even if beginJump ignores
     * the request.
     */
    public void requestJump(int x, int y) {
        jumpRequested = true;
        beginJump(x, y);
    }

    /**
     * Ignored without a controller or inside a RemoteSector. Otherwise the ship records the target
     * and starts the prep timer.
     */
    public void beginJump(int x, int y) {
        if (controller == null)
            return;
        if (controller instanceof RemoteSector)
            return;
        jumpX = x;
        jumpY = y;
        jumpPrepTimer = GameServer.getJumpPrepTime();
        jumpPending = true;
    }

    /**
     * Jump events and afterJump run first. A sector exit then leaves the sector and detaches from
     * the controller. Otherwise the ship moves on the map and arrives at a random position.
     */
    private void performJump() {
        jumpRequested = false;
        fireJumpEvents();
        controller.afterJump(this);
        if (hasNoJumpTarget()) {
            GameServer.leaveSector(this);
            if (controller != null) {
                controller.removeShip(this);
            }
            return;
        }
        if (controller != null)
            controller.moveShip(this, new Point(jumpX, jumpY));
        Vector2D v = GameServer.randomPosition();
        GameServer.jumpShip(this, jumpX, jumpY, (int) v.x, (int) v.y);
    }

    public void requestWarp(int x, int y) {
        warpRequested = true;
        beginWarp(x, y);
    }

    /**
     * Unlike beginJump, there is no controller check here. The timer is the LOCAL_JUMP_PREP_TIME
     * setting converted to ticks.
     */
    public void beginWarp(int x, int y) {
        warpX = x;
        warpY = y;
        warpTimer = GameServer.ticksPerSecond * GameServer.settings.get("LOCAL_JUMP_PREP_TIME").intValue();
        warpPending = true;
    }

    /**
     * A warp empties the engine pool and moves the ship to (warpX, warpY) inside the same sector.
     */
    private void performWarp() {
        warpRequested = false;
        engineEnergy = 0;
        controller.warpShip(this, new Vector2D(warpX, warpY));
        controller.afterJump(this);
    }

    public String getCellsString(boolean n) {
        return getCellsString(n, false);
    }

    /**
     * Only interior cells are included. s selects full data, n selects normal data, and with both
     * false only dirty cells' pending data is sent.
     */
    public String getCellsString(boolean n, boolean s) {
        String k = "";
        Tile c;
        for (int i = 0; i < cells.length; i++) {
            for (int x = 0; x < cells[0].length; x++) {
                c = cells[i][x];
                if (c == null)
                    continue;
                if (!c.isInterior())
                    continue;
                if (s)
                    k += c.getFullData();
                else if (n)
                    k += c.getData();
                else if (c.dirty)
                    k += c.pendingData;
            }
        }
        return k;
    }

    /**
     * Entries separated by ";" carry row%column%oxygen%breach%fire, indexed row first.
     */
    public void loadCells(String s) {
        String[] cts = s.split(";");
        for (String t : cts) {
            String[] g = t.split("%");
            if (g.length >= 3) {
                Tile c = cells[Integer.parseInt(g[0])][Integer.parseInt(g[1])];
                c.oxygen = Integer.parseInt(g[2]);
                c.breach = Integer.parseInt(g[3]);
                c.fire = Integer.parseInt(g[4]);
            }
        }
    }

    /**
     * Returns true only when the player's tile is on this ship. The ship must either have working
     * door control and allow the player, or the player must be using a non-disabled door control
     * on that tile and be allowed or have manual override.
     */
    public boolean canBeHitBy(Connection p) {
        boolean y = false;
        if (p != null) {
            if (p.tile != null) {
                Tile to = p.tile;
                if (to.getShip() == this) {
                    ShipSystem g = to.system;
                    boolean q = isCrewAllowed(p.playerName);
                    if (hasDoorControl && q
                            || p.state == CrewState.USING_SYSTEM && g != null
                            && to.system.type == ModuleKind.DOOR_CONTROL && !to.system.disabled
                            && (q || g.isManualOverride()))
                        y = true;
                }
            }
        }
        return y;
    }

    public boolean isActive() {
        return !isFinished();
    }

    /**
     * A ship counts as finished once destroyed or escaped.
     */
    public boolean isFinished() {
        return destroyed || escaped;
    }

    /**
     * Null tasks are ignored. Others are bound to this ship before they join the run list.
     */
    public void addTask(Condition3 f) {
        if (f != null) {
            f.attach(this);
            behaviours.add(f);
        }
    }

    /**
     * Iterates a snapshot so that cancel calls cannot disturb the live list. Cancelled tasks stay
     * in the list until updateAiTasks prunes them as finished.
     */
    public synchronized void cancelTasksOfType(AiType t) {
        ArrayList<Condition3> g = new ArrayList<Condition3>();
        g.addAll(behaviours);
        for (Condition3 b : g)
            if (b.aiType == t)
                b.cancel();
    }

    public synchronized void cancelTasksNamed(String code) {
        ArrayList<Condition3> g = new ArrayList<Condition3>();
        g.addAll(behaviours);
        for (Condition3 b : g)
            if (code.equals(b.code))
                b.cancel();
    }

    /**
     * Each task is copied before attaching, so the source list's tasks stay unbound.
     */
    public void addTasks(ArrayList<Condition3> tasks) {
        for (Condition3 f : tasks) {
            if (f != null) {
                Condition3 f2 = f.copy();
                f2.attach(this);
                behaviours.add(f2);
            }
        }
    }

    /**
     * Capacity must be recomputed before stats, because clampStats caps engineEnergy with
     * batteryCapacity.
     */
    @Override
    public void refresh() {
        initializeSystems();
        recalcCapacity();
        recalcStats();
        updateBounds();
    }

    /**
     * Returns every Fighter system, whatever its state.
     */
    public ArrayList<Fighter> getDoors() {
        ArrayList<Fighter> f = new ArrayList<Fighter>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem r = systems.get(i);
            if (r instanceof Fighter)
                f.add((Fighter) r);
        }
        return f;
    }

    public ArrayList<ShipSystem> getSystemsOfType(ModuleKind s) {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem b = systems.get(i);
            if (b.type == s)
                y.add(b);
        }
        return y;
    }

    public void addScrap(int i) {
        scrap += i;
    }

    /**
     * Scrap never drops below zero.
     */
    public void removeScrap(int s) {
        scrap = Math.max(0, scrap - s);
    }

    /**
     * Integer ratio of hyperdrive capacity to scaled battery capacity, with the divisor at least
     * 1. For example, 200 over 50 × 2 gives 2.
     */
    public int getHyperdriveRatio() {
        return (int) (maxHyperdriveEnergy / Math.max(1.0, batteryCapacity * GameServer.getHyperdriveFactor()));
    }

    /**
     * Compares the stored hyperdrive energy with the jump cost from the controller's current
     * sector to (x, y), so a controller is required.
     */
    public boolean canJumpTo(int x, int y) {
        return hyperdriveEnergy >= GameServer.getJumpCost(this, new Point(controller.sectorX, controller.sectorY), new Point(x, y));
    }

    /**
     * Records the id of the ship behind the effect's source. Sourceless effects are ignored.
     */
    public void recordAttacker(Effect p) {
        if (p.source != null)
            if (p.source.ship != null)
                attackers.add(p.source.ship.id);
    }

    public void recordOpponent(Ship s) {
        attackers.add(s.id);
    }

    public void heal(int n) {
        health = Math.min(health + n, maxHealth);
    }

    /**
     * Changing class reallocates cargo, which discards anything previously held.
     */
    public void setHullClass(ShipClass c) {
        shipClass = c;
        createShipSlots();
    }

    /**
     * The slot count comes from the class, with a minimum of one slot.
     */
    private void createShipSlots() {
        int t = GameServer.getCargoSlots(shipClass);
        if (t <= 0)
            t = 1;
        cargo = new NamedParticipant[t];
    }

    /**
     * Each occupied slot is written as "index:code%". Empty slots are skipped.
     */
    public String getCargoString() {
        String s = "";
        for (int i = 0; i < cargo.length; i++) {
            if (cargo[i] != null)
                s += i + ":" + cargo[i].getCode() + "%";
        }
        return s;
    }

    public NamedParticipant getCargo(int slot) {
        if (cargo == null || slot < 0 || slot >= cargo.length)
            return null;
        return cargo[slot];
    }

    public void clearCargo(int slot) {
        if (cargo == null)
            createShipSlots();
        cargo[slot] = null;
    }

    public int getFreeCargoSlot() {
        if (cargo == null)
            createShipSlots();
        for (int i = 0; i < cargo.length; i++) {
            if (cargo[i] == null)
                return i;
        }
        return -1;
    }

    /**
     * Indexes past the end are ignored.
     */
    public void setCargo(NamedParticipant b, int i) {
        if (cargo == null)
            createShipSlots();
        if (i >= cargo.length)
            return;
        cargo[i] = b;
    }

    /**
     * Any slot can be picked, so the result may be null.
     */
    public NamedParticipant getRandomCargo() {
        if (cargo == null)
            createShipSlots();
        return cargo[new Random().nextInt(cargo.length)];
    }

    /**
     * Detaches the system and recomputes capacity and stats. It then sends each session player the
     * removal and the full system list.
     */
    public boolean removeSystem(ShipSystem r) {
        boolean s = detachSystem(r);
        recalcCapacity();
        recalcStats();
        if (r instanceof Fighter)
            updateWeaponsOrder();
        if (s)
            if (controller != null)
                for (int i = controller.session.players.size() - 1; i >= 0; i--) {
                    Connection p = controller.session.players.get(i);
                    GameServer.network.sendSystemRemoved(p, this, r);
                    GameServer.network.sendShipSystems(p, this);
                }
        return s;
    }

    /**
     * Clears every cell that points at the system. The result is true only if the system left the
     * list and occupied at least one cell.
     */
    private boolean detachSystem(ShipSystem s) {
        boolean y = false;
        for (int i = 0; i < cells.length; i++) {
            for (int x = 0; x < cells[0].length; x++) {
                if (cells[i][x].system == s) {
                    cells[i][x].system = null;
                    y = true;
                }
            }
        }
        return systems.remove(s) && y;
    }

    /**
     * Takes out a named system that is enabled and at full health, always leaving at least one
     * piloting system. Unless the system is temporary, a fresh system of the same code goes into
     * the first free cargo slot, or is dropped in the sector when the hold is full.
     */
    public void installSystem(String code) {
        ShipSystem s = getSystemByName(code);
        if (s == null || s.disabled || s.health < s.maxHealth)
            return;
        if (s instanceof PilotingSystem)
            if (getSystemsOfType(ModuleKind.PILOTING).size() < 2)
                return;//minimum = 1 piloting sys
        if (removeSystem(s) && !s.temporary) {
            int i = getFreeCargoSlot();
            if (i >= 0)
                setCargo(GameServer.createSystem(s.code), i);
            else if (controller != null)
                controller.dropItem(this, GameServer.createSystem(s.code), null);
        }
    }

    public void resetCounters() {
        scrap = 0;
        missileAmmo = 0;
        droneAmmo = 0;
    }

    public void addMissiles(int i) {
        missileAmmo += i;
    }

    public void addDrones(int l) {
        droneAmmo += l;
    }

    /**
     * Ammo types other than missile and drone are ignored here and in removeAmmo, and getAmmo
     * reports 0 for them.
     */
    public void addAmmo(AmmoType k, int i) {
        if (k == AmmoType.MISSILE)
            missileAmmo += i;
        else if (k == AmmoType.DRONE)
            droneAmmo += i;
    }

    public void removeAmmo(AmmoType k, int i) {
        if (k == AmmoType.MISSILE)
            missileAmmo = Math.max(missileAmmo - i, 0);
        else if (k == AmmoType.DRONE)
            droneAmmo = Math.max(droneAmmo - i, 0);
    }

    public int getAmmo(AmmoType k) {
        if (k == AmmoType.MISSILE)
            return missileAmmo;
        else if (k == AmmoType.DRONE)
            return droneAmmo;
        return 0;
    }

    /**
     * Adds the price of each system carried as cargo and the value of each installed system to
     * baseScore.
     */
    public int getValue() {
        int i = baseScore;
        for (int x = cargo.length - 1; x >= 0; x--) {
            if (cargo[x] instanceof ShipSystem)
                i += ((ShipSystem) cargo[x]).price;
        }
        for (int x = systems.size() - 1; x >= 0; x--) {
            i += systems.get(x).getValue();
        }
        return i;
    }

    public void resetTasks() {
        behaviours = new ArrayList<Condition3>();
    }

    /**
     * Returns true when any task is a LevelLoader.
     */
    public boolean hasRaidTask() {
        for (Condition3 f : behaviours)
            if (f instanceof LevelLoader)
                return true;
        return false;
    }

    /**
     * Delegates to the vector constructor with a default position.
     */
    public Ship() {
        this(new Vector2D());
    }

    public ArrayList<ShipSystem> getDisabledSystems() {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem r = systems.get(i);
            if (r.disabled)
                y.add(r);
        }
        return y;
    }

    /**
     * These filters drop disabled and damaged systems. The ...ByName variants compare codes
     * ignoring case.
     */
    public ArrayList<ShipSystem> getWorkingSystemsOfType(ModuleKind type) {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem s = systems.get(i);
            if (s.type == type)
                if (!s.disabled && !s.isDamaged())
                    y.add(s);
        }
        return y;
    }

    public ArrayList<ShipSystem> getWorkingSystemsByName(String name) {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem s = systems.get(i);
            if (s.code.equalsIgnoreCase(name))
                if (!s.disabled && !s.isDamaged())
                    y.add(s);
        }
        return y;
    }

    /**
     * A null or empty type list matches every type, which is how getWorkingSystems collects all
     * working systems.
     */
    public ArrayList<ShipSystem> getWorkingSystemsOfTypes(List<ModuleKind> types) {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem s = systems.get(i);
            if (types == null || types.isEmpty() || types.contains((s.type)))
                if (!s.disabled && !s.isDamaged())
                    y.add(s);
        }
        return y;
    }

    public ArrayList<ShipSystem> getSystemsOfTypes(List<ModuleKind> types) {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem s = systems.get(i);
            if (types == null || types.isEmpty() || types.contains((s.type)))
                y.add(s);
        }
        return y;
    }

    /**
     * Codes are matched exactly here, unlike the case-insensitive lookups elsewhere.
     */
    public ArrayList<ShipSystem> getSystemsByNames(List<String> names) {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem s = systems.get(i);
            if (names == null || names.isEmpty() || names.contains(s.code))
                y.add(s);
        }
        return y;
    }

    public ArrayList<ShipSystem> getWorkingSystems() {
        return getWorkingSystemsOfTypes(new ArrayList<ModuleKind>());
    }

    public ArrayList<ShipSystem> getActivatableSystems() {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem r = systems.get(i);
            if (r.isActivatable())
                y.add(r);
        }
        return y;
    }

    public ShipSystem pickRandomAvailableSystem() {
        return pickRandom(getWorkingSystems());
    }

    public ShipSystem pickRandomSystem() {
        return pickRandom(systems);
    }

    public ShipSystem pickWorkingSystemOfType(ModuleKind k) {
        return pickRandom(getWorkingSystemsOfType(k));
    }

    public ShipSystem pickSystemOfType(ModuleKind k) {
        return pickRandom(getSystemsOfType(k));
    }

    public ShipSystem pickSystemOfTypes(ArrayList<ModuleKind> k) {
        return pickRandom(getWorkingSystemsOfTypes(k));
    }

    /**
     * Returns null for a null or empty list and the only element for a single-item list. Otherwise
     * it picks uniformly with a new Random.
     */
    public static ShipSystem pickRandom(List<ShipSystem> t) {
        ShipSystem system = null;
        if (t != null)
            if (t.size() > 0)
                if (t.size() > 1)
                    system = t.get(new Random().nextInt(t.size()));
                else
                    system = t.get(0);
        return system;
    }

    /**
     * Only cargo entries whose item type is SHIP_SYSTEM are cast and checked.
     */
    public List<ShipSystem> getCargoSystemsOfType(ModuleKind k) {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < cargo.length; i++) {
            NamedParticipant b = cargo[i];
            if (b != null)
                if (b.itemType == ItemType.SHIP_SYSTEM) {
                    ShipSystem s = (ShipSystem) b;
                    if (s.type == k)
                        y.add(s);
                }
        }
        return y;
    }

    public List<ShipSystem> getCargoSystemsByName(String k) {
        ArrayList<ShipSystem> y = new ArrayList<ShipSystem>();
        for (int i = 0; i < cargo.length; i++) {
            NamedParticipant b = cargo[i];
            if (b != null)
                if (b.itemType == ItemType.SHIP_SYSTEM) {
                    ShipSystem s = (ShipSystem) b;
                    if (s.code.equalsIgnoreCase(k))
                        y.add(s);
                }
        }
        return y;
    }

    /**
     * With no free slot the item is dropped in the sector, or lost if there is no controller. Crew
     * aboard who are connections then receive the updated cargo.
     */
    public void addCargo(NamedParticipant s) {
        int y = getFreeCargoSlot();
        if (y < 0) {
            if (controller != null)
                controller.dropItem(this, s, null);
        } else
            setCargo(s, y);
        if (controller != null)
            for (Crewman c : controller.getCrewAboard(this)) {
                if (c instanceof Connection) {
                    Connection p = (Connection) c;
                    GameServer.network.sendCargo(p, this);
                }
            }
    }

    /**
     * Power is added to every matching system, including disabled or damaged ones.
     */
    public void addPowerToSystems(ModuleKind k, int i) {
        for (ShipSystem b : getSystemsOfType(k)) {
            b.addPower(i);
        }
    }

    public void addPowerToSystemsNamed(String k, int i) {
        for (ShipSystem b : getSystemsByName(k)) {
            b.addPower(i);
        }
    }

    private boolean isAlarmActive() {
        return alarmTimer > 0;
    }

    /**
     * Restarts the alarm at its full duration. updateJumpState counts it down and updateAlarm
     * broadcasts on/off changes.
     */
    public void resetAlarm() {
        alarmTimer = GameServer.getAlarmDuration();
    }

    /**
     * Each Fighter's heat drops by its capacity times the decay percent, using integer division
     * and a floor of 0. For example, capacity 50 at 10% removes 5.
     */
    public void decayDoorDamage() {
        for (int i = systems.size() - 1; i >= 0; i--) {
            ShipSystem r = systems.get(i);
            if (r instanceof Fighter) {
                r.heat = Math.max(0, r.heat - r.capacity * GameServer.getDoorDecayPercent() / 100);
            }
        }
    }

    /**
     * Clears every cell's breach value.
     */
    public void clearCellBoosts() {
        for (int i = 0; i < cells.length; i++)
            for (int x = 0; x < cells[0].length; x++)
                cells[i][x].breach = 0;
    }

    /**
     * Clears every cell's fire value.
     */
    public void clearCellHazards() {
        for (int i = 0; i < cells.length; i++)
            for (int x = 0; x < cells[0].length; x++)
                cells[i][x].fire = 0;
    }

    /**
     * Returns a random interior cell, or null if the grid has none.
     */
    public Tile pickRandomOpenCell() {
        Tile s = null;
        List<Tile> g = new ArrayList<Tile>();
        for (int i = 0; i < cells.length; i++)
            for (int x = 0; x < cells[0].length; x++) {
                Tile h = cells[i][x];
                if (h.isInterior())
                    g.add(h);
            }
        if (!g.isEmpty())
            if (g.size() > 1) {
                s = g.get(new Random().nextInt(g.size()));
            } else
                s = g.get(0);
        return s;
    }

    /**
     * Rebuilds the link list from hatches on interior cells whose adjacent tile, as the controller
     * resolves it, is empty. Without a controller the old list is kept.
     */
    public void buildDoorLinks() {
        if (controller == null)
            return;
        doorLinks = new ArrayList<Trigger>();
        for (int y = 0; y < cells.length; y++) {
            for (int x = 0; x < cells[0].length; x++) {
                Tile s = cells[y][x];
                if (!s.isInterior())
                    continue;
                if (s.wallTop && s.hatchUp) {
                    Tile t2 = controller.getAdjacentTile(s, Direction.UP);
                    if (t2 != null)
                        if (t2.isEmpty())
                            doorLinks.add(new Trigger(s, Direction.UP));
                }
                if (s.hatchDown && s.hatchDown) {
                    Tile t2 = controller.getAdjacentTile(s, Direction.DOWN);
                    if (t2 != null)
                        if (t2.isEmpty())
                            doorLinks.add(new Trigger(s, Direction.DOWN));
                }
                if (s.hatchLeft && s.hatchLeft) {
                    Tile t2 = controller.getAdjacentTile(s, Direction.LEFT);
                    if (t2 != null)
                        if (t2.isEmpty())
                            doorLinks.add(new Trigger(s, Direction.LEFT));
                }
                if (s.hatchRight && s.hatchRight) {
                    Tile t2 = controller.getAdjacentTile(s, Direction.RIGHT);
                    if (t2 != null)
                        if (t2.isEmpty())
                            doorLinks.add(new Trigger(s, Direction.RIGHT));
                }
            }
        }
    }

    /**
     * Registers a fresh timed trigger for the door. The key is "column_row_directionCode", and an
     * existing trigger for the same door is replaced.
     */
    public void addDoorLink(Tile cell, Direction dir) {
        String g = cell.column + "_" + cell.row + "_" + dir.code;
        CountTrigger t = new CountTrigger(cell, dir);
        doorLinkMap.put(g, t);
    }

    /**
     * The same door can be keyed from either side, so the opposite side's key is checked too. This
     * lookup needs a controller.
     */
    public boolean hasDoorLink(Tile cell, Direction dir) {
        String g = cell.column + "_" + cell.row + "_" + dir.code;
        if (doorLinkMap.containsKey(g))
            return true;
        cell = controller.getAdjacentTile(cell, dir);
        dir = GameServer.opposite(dir);
        if (cell != null && dir != null) {
            //check the same door from its other side
            g = cell.column + "_" + cell.row + "_" + dir.code;
            return doorLinkMap.containsKey(g);
        }
        return false;
    }

    /**
     * Hack alerts fire only while hackAlert is set.
     */
    public void sendAlerts(Crewman attacker) {
        if (hackAlert)
            sendHackAlert(attacker);
    }

    /**
     * Gated by boardingAlert, but it sends the same hack alert.
     */
    public void sendBoardingAlert(Crewman attacker) {
        if (boardingAlert)
            sendHackAlert(attacker);
    }

    /**
     * Marks every ship of the attacker's player as an attacker and sets the alert on each enemy
     * crewman that the sector reports.
     */
    public void sendHackAlert(Crewman attacker) {
        if (controller == null || attacker == null)
            return;
        for (Ship s : controller.getShipsOf(attacker.playerName))
            attackers.add(s.id);
        for (Crewman c2 : controller.getEnemies(this))
            c2.setAlert(attacker.id);
    }

    public void addExplorationPoint(Point pt) {
        explorationPoints.add(pt);
    }

    public void removeExplorationPoint(Point pt) {
        explorationPoints.remove(pt);
    }

    public void addTravelPoint(Point pt) {
        if (travelPoints.size() > MAX_TRAVEL_POINTS) {
            travelPoints.remove(0);
        }
        travelPoints.add(pt);
    }

    /**
     * Removes a fraction of the pool and floors it at 0. For example, 0.25 of 100 leaves 75, and
     * any fraction of 1 or more empties it. The other drain methods follow the same rule.
     */
    public void drainStoredEnergy(double a) {
        storedEnergy = (int) Math.max(0, storedEnergy - storedEnergy * a);
    }

    public void drainEnginePower(double a) {
        engineEnergy = (int) Math.max(0, engineEnergy - engineEnergy * a);
    }

    public void drainHyperdriveEnergy(double a) {
        hyperdriveEnergy = (int) Math.max(0, hyperdriveEnergy - hyperdriveEnergy * a);
    }

    public void drainCloakEnergy(double a) {
        cloakEnergy = (int) Math.max(0, cloakEnergy - cloakEnergy * a);
    }

    /**
     * When intruders is true every system is reported. Otherwise only occupied systems are. The
     * state goes to each active connection in the list.
     */
    public void evictOccupants(List<Connection> crew, boolean intruders) {
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem r = systems.get(i);
            if (!(intruders || r.isOccupied()))
                continue;
            for (int k = 0; k < crew.size(); k++) {
                Connection p = crew.get(k);
                if (p.isActive()) {
                    GameServer.network.sendSystemState(p, this, r, intruders);
                }
            }
        }
    }

    /**
     * Swaps the contents of two cargo slots.
     */
    public void swapSystems(int i, int j) {
        NamedParticipant b1 = getCargo(i);
        NamedParticipant b2 = getCargo(j);
        setCargo(b1, j);
        setCargo(b2, i);
    }

    /**
     * Names of removed systems are cut from the order, and fighters not yet listed are appended.
     * For example, "A;B;" with B removed and C added becomes "A;C;".
     */
    public void updateWeaponsOrder() {
        ArrayList<Fighter> y = getDoors();
        HashSet<String> b = new HashSet<>();
        if (!weaponsOrder.isEmpty()) {
            b.addAll(Arrays.asList(weaponsOrder.split(";")));
            for (String c : b)
                if (!(getSystemByName(c) != null))
                    weaponsOrder = weaponsOrder.replace(c + ";", "");
        }
        for (Fighter f : y)
            if (!b.contains(f.name))
                weaponsOrder += f.name + ";";
    }

    /**
     * Swaps the two names by way of a placeholder. For example, "A;B;" with from A and to B
     * becomes "B;A;".
     */
    public void renameWeapon(String from, String to) {
        weaponsOrder = weaponsOrder.replace(from, "TEMP");
        weaponsOrder = weaponsOrder.replace(to, from);
        weaponsOrder = weaponsOrder.replace("TEMP", to);
    }

    /**
     * Cloaking can start only with a working cloak and a full cloak pool.
     */
    public void engageCloak() {
        if (canCloak()) {
            cloaking = true;
            sendUpdate(CLOAK, cloaking, false);
        }
    }

    public void disengageCloak() {
        cloaking = false;
        sendUpdate(CLOAK, cloaking, false);
    }

    private boolean canCloak() {
        return checkCloaking() && hasFullCloakEnergy();
    }

    private boolean hasFullCloakEnergy() {
        return maxCloakEnergy > 0 && cloakEnergy >= maxCloakEnergy;
    }

    /**
     * While cloaked, the pool loses cloakPerCharge per tick and the cloak drops once the pool is
     * empty. When not cloaked, an installed cloak with zero charge leaks up to 2 per tick.
     */
    private void updateCloak() {
        if (cloaking) {
            if (cloakEnergy > 0)
                cloakEnergy -= cloakPerCharge;
            if (cloakEnergy <= 0)
                disengageCloak();
        } else if (cloakEnergy > 0 && maxCloakCharge > 0 && cloakCharge < 1)
            cloakEnergy -= Math.min(cloakEnergy, 2);
    }

    /**
     * Engine charge scaled by the server boost factor.
     */
    public int getEngineBoost() {
        return engineCharge * GameServer.getEngineBoostFactor();
    }

    /**
     * Greedily groups interior cells in row order. A cell becomes the top-left of a 2x2 area when
     * its right, lower and corner neighbours connect without walls. Failing that, it pairs
     * sideways ("2:1") or downward ("1:2"). Cells taken by a group are marked so they do not start
     * their own group.
     */
    public void buildCellGroups() {
        cellGroups = new HashMap<>();
        String e = "2:1", a = "1:2", c = "2:2";
        Tile m = null, l = null, o = null;//down, right, corner
        Set<String> b = new HashSet<>();
        Tile n = null;
        for (int i = 0; i < cells.length; i++) {
            for (int x = 0; x < cells[0].length; x++) {
                n = cells[i][x];
                String id = n.gridX + ":" + n.gridY;
                if (!n.isInterior())
                    continue;
                if (!b.contains(id)) {
                    m = null;
                    l = null;
                    o = null;
                    b.add(id);
                    if (!n.hasWall(Direction.RIGHT)) {
                        l = getCell(x + 1, i);
                        if (l != null && (!l.isInterior() || l.hasWall(Direction.LEFT)))
                            l = null;
                    }
                    if (!n.hasWall(Direction.DOWN)) {
                        m = getCell(x, i + 1);
                        if (m != null && (!m.isInterior() || m.hasWall(Direction.UP)))
                            m = null;
                    }
                    if (l != null && m != null) {
                        if (!m.hasWall(Direction.RIGHT) && !l.hasWall(Direction.DOWN)) {
                            o = getCell(x + 1, i + 1);
                            if (o != null && (!o.isInterior() || o.hasWall(Direction.UP) || o.hasWall(Direction.LEFT)))
                                o = null;
                        }
                    }
                    if (o != null) {
                        addCellGroupPoint(c, new Point(n.gridX, n.gridY));
                        b.add(m.gridX + ":" + m.gridY);
                        b.add(l.gridX + ":" + l.gridY);
                        b.add(o.gridX + ":" + o.gridY);
                    } else if (l != null) {
                        addCellGroupPoint(e, new Point(n.gridX, n.gridY));
                        b.add(l.gridX + ":" + l.gridY);
                    } else if (m != null) {
                        addCellGroupPoint(a, new Point(n.gridX, n.gridY));
                        b.add(m.gridX + ":" + m.gridY);
                    }
                }
            }
        }
    }

    /**
     * Creates the point set for a key on first use.
     */
    private void addCellGroupPoint(String k, Point g) {
        Set<Point> p = cellGroups.get(k);
        if (p == null)
            p = new HashSet<>();
        p.add(g);
        cellGroups.put(k, p);
    }

    /**
     * Copies each group into lists, keeping only anchor cells that hold no system. Keys with no
     * remaining points are left out.
     */
    public HashMap<String, List<Point>> getCellGroups() {
        HashMap<String, List<Point>> b = new HashMap<>();
        for (Map.Entry<String, Set<Point>> e : cellGroups.entrySet()) {
            Set<Point> l = new HashSet<>();
            for (Point g : e.getValue()) {
                Tile c = getCell(g.x, g.y);
                if (c != null)
                    if (c.system == null)
                        l.add(g);//skip cells with systems on
            }
            if (!l.isEmpty())
                b.put(e.getKey(), new ArrayList<Point>(l));
        }
        return b;
    }

    /**
     * Returns the crew aboard this ship, or an empty list without a controller. The argument is
     * not used in the lookup.
     */
    public List<Crewman> getRelatedShips(Ship s) {
        List<Crewman> shps = new ArrayList<Crewman>();
        if (controller != null)
            shps = controller.getCrewAboard(this);
        return shps;
    }

    /**
     * Expects "KEY=type;params" optionally followed by "CONDITIONS=" and conditions joined by
     * "&&&", each as "type;params". Parameters and conditions are applied only when more fields
     * follow the type.
     */
    public void loadTask(String g) {
        String[] gh = g.split("CONDITIONS=");
        String u = gh[0];
        String[] t = u.substring(u.indexOf("=") + 1).split(";");
        Condition3 i = GameServer.createTask(GameServer.parseTaskType(t[0]));
        if (i != null)
            if (t.length > 1)
                i.load(t);
        if (gh.length > 1) {
            String[] conds = gh[1].split("&&&");
            for (String c : conds) {
                String[] con = c.split(";");
                Condition b = GameServer.createCondition(GameServer.parseConditionType(con[0]));
                if (b != null)
                    if (con.length > 1) {
                        b.load(con);
                        i.addCondition(b);
                    }
            }
        }
        addTask(i);
    }

    /**
     * Broadcasts full data for all interior cells, not just dirty ones.
     */
    public void refreshCellsString() {
        cellsString = getCellsString(true);
        sendUpdate(OXYGEN_CELLS, cellsString, false);
    }

    /**
     * Last values sent to clients. The -1 and empty-string starting values force the first
     * sendStatusUpdates to send everything.
     */
    private int lastHealth = -1, lastShields = -1, lastOxygen = -1, lastWeapons = -1,
            lastStoredEnergy = -1, lastMaxStoredEnergy = -1, lastMaxEngineCharge = -1,
            lastEngineCharge = -1, lastEngineEnergy = -1, lastMaxHyperdriveEnergy = -1, lastHyperdriveEnergy = -1;
    private int lastMaxHyperdriveCharge = -1, lastHyperdriveCharge = -1, lastMaxCloakEnergy = -1, lastCloakEnergy = -1;
    private int lastMaxCloakCharge = -1, lastCloakCharge = -1, lastDestroyCountdown = -1, lastDoorLevel = -1,
            lastMissileAmmo = -1, lastDroneAmmo = -1, lastJumpPrepTimer = -1, lastWarpTimer = -1, lastScrap = -1,
            lastMaxShields = -1, lastPowerIncome = -1, lastReactorOutput = -1;
    private String lastShadeShip = "", lastShadeShields = "";

    /**
     * Sends only values that differ from the last ones sent. Oxygen, stored energy and the energy
     * pools are sent, and recorded, only on an authoritative server. Timers are compared in ticks
     * but sent in whole seconds, so 95 ticks at 30 per second goes out as 3.
     */
    public void sendStatusUpdates() {
        if (lastHealth != health) {
            lastHealth = health;
            sendUpdate(HEALTH, health, false);
        }
        if (lastMaxShields != maxShields) {
            lastMaxShields = maxShields;
            sendUpdate(MAX_SHIELDS, maxShields, false);
        }
        if (lastShields != shields) {
            lastShields = shields;
            sendUpdate(SHIELDS, shields, false);
        }
        if (lastOxygen != oxygen)
            if (GameServer.isSimulationEnabled())
                if (GameServer.isAuthoritative()) {
                    lastOxygen = oxygen;
                    sendUpdate(OXYGEN, oxygen, false);
                }
        if (lastWeapons != batteryCapacity) {
            lastWeapons = batteryCapacity;
            sendUpdate(MAX_ENERGY, batteryCapacity, true);
        }
        if (lastStoredEnergy != storedEnergy)
            if (GameServer.isAuthoritative()) {
                lastStoredEnergy = storedEnergy;
                sendUpdate(STORED_ENERGY, storedEnergy, true);
            }
        if (lastMaxStoredEnergy != maxStoredEnergy) {
            lastMaxStoredEnergy = maxStoredEnergy;
            sendUpdate(MAX_STORED_ENERGY, maxStoredEnergy, true);
        }
        if (lastMaxEngineCharge != maxEngineCharge) {
            lastMaxEngineCharge = maxEngineCharge;
            sendUpdate(MAX_ENGINE_CHARGE, maxEngineCharge, true);
        }
        if (lastEngineCharge != engineCharge) {
            lastEngineCharge = engineCharge;
            sendUpdate(ENGINE_CHARGE, engineCharge, true);
        }
        if (lastEngineEnergy != engineEnergy)
            if (GameServer.isAuthoritative()) {
                lastEngineEnergy = engineEnergy;
                sendUpdate(ENGINE_ENERGY, engineEnergy, true);
            }
        if (lastMaxHyperdriveEnergy != maxHyperdriveEnergy) {
            lastMaxHyperdriveEnergy = maxHyperdriveEnergy;
            sendUpdate(MAX_HYPERDRIVE_ENERGY, maxHyperdriveEnergy, true);
        }
        if (lastHyperdriveEnergy != hyperdriveEnergy)
            if (GameServer.isAuthoritative()) {
                lastHyperdriveEnergy = hyperdriveEnergy;
                sendUpdate(HYPERDRIVE_ENERGY, hyperdriveEnergy, true);
            }
        if (lastMaxHyperdriveCharge != maxHyperdriveCharge) {
            lastMaxHyperdriveCharge = maxHyperdriveCharge;
            sendUpdate(MAX_HYPERDRIVE_CHARGE, maxHyperdriveCharge, true);
        }
        if (lastHyperdriveCharge != hyperdriveCharge) {
            lastHyperdriveCharge = hyperdriveCharge;
            sendUpdate(HYPERDRIVE_CHARGE, hyperdriveCharge, true);
        }
        if (lastMaxCloakEnergy != maxCloakEnergy) {
            lastMaxCloakEnergy = maxCloakEnergy;
            sendUpdate(MAX_CLOAK_ENERGY, maxCloakEnergy, true);
        }
        if (lastCloakEnergy != cloakEnergy)
            if (GameServer.isAuthoritative()) {
                lastCloakEnergy = cloakEnergy;
                sendUpdate(CLOAK_ENERGY, cloakEnergy, true);
            }
        if (lastMaxCloakCharge != maxCloakCharge) {
            lastMaxCloakCharge = maxCloakCharge;
            sendUpdate(MAX_CLOAK_CHARGE, maxCloakCharge, true);
        }
        if (lastCloakCharge != cloakCharge) {
            lastCloakCharge = cloakCharge;
            sendUpdate(CLOAK_CHARGE, cloakCharge, true);
        }
        if (lastDestroyCountdown != destroyCountdown) {
            lastDestroyCountdown = destroyCountdown;
            sendUpdate(DESTROY_COUNTDOWN, destroyCountdown, false);
        }
        if (lastDoorLevel != doorLevel) {
            lastDoorLevel = doorLevel;
            sendUpdate(DOOR_LEVEL, doorLevel, false);
        }
        if (lastMissileAmmo != missileAmmo) {
            lastMissileAmmo = missileAmmo;
            sendUpdate(MISSILE_AMMO, missileAmmo, false);
        }
        if (lastDroneAmmo != droneAmmo) {
            lastDroneAmmo = droneAmmo;
            sendUpdate(DRONE_AMMO, droneAmmo, false);
        }
        if (lastJumpPrepTimer != jumpPrepTimer) {
            lastJumpPrepTimer = jumpPrepTimer;
            sendUpdate(JUMP_PREP_TIME, jumpPrepTimer / GameServer.ticksPerSecond, false);
        }
        if (lastWarpTimer != warpTimer) {
            lastWarpTimer = warpTimer;
            sendUpdate(WARP_TIME, warpTimer / GameServer.ticksPerSecond, false);
        }
        if (lastScrap != scrap) {
            lastScrap = scrap;
            sendUpdate(SCRAP, scrap, false);
        }
        if (lastPowerIncome != powerIncome) {
            lastPowerIncome = powerIncome;
            sendUpdate(POWER_INCOME, powerIncome, true);
        }
        if (lastReactorOutput != reactorOutput) {
            lastReactorOutput = reactorOutput;
            sendUpdate(REACTOR_OUTPUT, reactorOutput, true);
        }
        if (shadeShip != null)
            if (!lastShadeShip.equals(shadeShip)) {
                lastShadeShip = shadeShip;
                sendUpdate(SHADE_SHIP, lastShadeShip, false);
            }
        if (shadeShields != null)
            if (!lastShadeShields.equals(shadeShields)) {
                lastShadeShields = shadeShields;
                sendUpdate(SHADE_SHIELDS, lastShadeShields, false);
            }
    }

    /**
     * Sends the code and value, tagged with this ship's id, to every connection of the controller.
     * Without a controller nothing is sent.
     */
    public void sendUpdate(int t, Object m, boolean f) {
        if (controller == null)
            return;
        for (Connection p : controller.getConnections()) {
            GameServer.network.sendShipUpdate(p, 1, id, t, m);
        }
    }

    public void setSafeZone(boolean saf) {
        inSafeZone = saf;
    }

    public void setNoSectorEvents(boolean n) {
        noSectorEvents = n;
    }

    public boolean isNoSectorEvents() {
        return noSectorEvents;
    }

    /**
     * The update goes out before the field changes, and only when the value differs.
     */
    public void setFreeDoors(boolean aj) {
        if (freeDoors != aj)
            sendUpdate(FREE_DOORS, aj, true);
        freeDoors = aj;
    }

    public void setFreeO2(boolean ak) {
        if (freeO2 != ak)
            sendUpdate(FREE_O2, ak, true);
        freeO2 = ak;
    }

    public void setFreeMed(boolean al) {
        if (freeMed != al)
            sendUpdate(FREE_MEDICAL, al, true);
        freeMed = al;
    }

    public void setFreeSensors(boolean am) {
        if (freeSensors != am)
            sendUpdate(FREE_SENSORS, am, false);
        freeSensors = am;
    }

    public void setHackAlert(boolean aR) {
        hackAlert = aR;
    }

    public void setBoardingAlert(boolean aS) {
        boardingAlert = aS;
    }

    /**
     * These add-energy methods cap at the matching maximum but do not floor negative amounts.
     */
    public void addHyperdriveEnergy(int amount) {
        hyperdriveEnergy = Math.min(maxHyperdriveEnergy, hyperdriveEnergy + amount);
    }

    public void addEngineEnergy(int amount) {
        engineEnergy = Math.min(batteryCapacity, engineEnergy + amount);
    }

    public void addCloakEnergy(int amount) {
        cloakEnergy = Math.min(maxCloakEnergy, cloakEnergy + amount);
    }

    public void setShadeShip(String s) {
        shadeShip = s;
    }

    public void setShadeShields(String aH) {
        shadeShields = aH;
    }

    /**
     * A rename is broadcast only when the name changes, ignoring case.
     */
    public void setName(String s) {
        if (!name.equalsIgnoreCase(s))
            sendUpdate(NAME, s, false);
        name = s;
    }

    /**
     * Each crew name is followed by ";".
     */
    public String getCrewString() {
        String g = "";
        String[] k = crew.toArray(new String[crew.size()]);
        for (int i = 0; i < k.length; i++) {
            g += k[i] + ";";
        }
        return g;
    }

    /**
     * Broadcasts the alarm state only on transitions between on and off.
     */
    private void updateAlarm() {
        boolean t = isAlarmActive();
        if (alarmActive != t) {
            alarmActive = t;
            sendUpdate(ALARM_ON, alarmActive, false);
        }
    }

    /**
     * Setting a controller also records its sector as the first travel point if none exist yet.
     */
    public void setController(Sector ap) {
        this.controller = ap;
        initExploration();
    }

    private void initExploration() {
        if (travelPoints.isEmpty()) {
            addTravelPoint(new Point(controller.sectorX,
                    controller.sectorY));
        }
    }

    public boolean hasHazardImmunity(HazardType t) {
        return hazardImmunities.contains(t);
    }

    /**
     * The string must be a HazardType constant name, as resolved by valueOf.
     */
    public void addHazardImmunity(String aD) {
        HazardType y = HazardType.valueOf(aD);
        if (y != null)
            hazardImmunities.add(y);
    }

    public void removeHazardImmunity(String aF) {
        HazardType y = HazardType.valueOf(aF);
        if (y != null)
            hazardImmunities.remove(y);
    }
}
