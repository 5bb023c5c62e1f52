/*
 * Models one ship as a grid of cells that carries installed systems, crew, cargo, conditional
 * orders, and power, oxygen, jump and cloak state, and drives all of it through a per-tick update.
 * Each tick, systems are ticked so that reactors refill stored energy. That energy is then shared
 * out to systems and after them to engines, hyperdrive and cloak. Oxygen is equalized between
 * cells, jump, teleport and ion timers advance, the orders run, and finally every tracked stat is
 * diffed against its last sent value to push change events. Events and most effects on other
 * entities go through the current sector and are skipped while no sector is set. Adding, removing
 * and loading systems keeps the cell grid and the systems list in step and then recomputes power
 * capacity and derived stats.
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

import tk.renvivex.spaceteamserver.BoundEntity;
import tk.renvivex.spaceteamserver.CountedEntity;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelBase;
import tk.renvivex.spaceteamserver.Vector2;

public class Ship2 extends GameObject {

    /**
     * Upper bounds applied by clampStats to maxEnginePower, maxHdPower and maxCloakPower, whatever
     * the installed engines, hyperdrives or cloaks add up to.
     */
    public static final int MAX_ENGINE_POWER = 15;
    public static final int MAX_HD_POWER = 15;
    public static final int MAX_CLOAK_POWER = 15;
    /**
     * addTravelPoint drops the oldest point only when the trail already holds more than this many,
     * so the trail peaks at 11 points: with 11 stored, one is removed and the new one added,
     * leaving 11 again.
     */
    private static final int TRAIL_LENGTH = 10;
    /**
     * Event codes passed as eCode to fireEvent; each identifies which value a player message
     * carries. Codes 14 and 15 are the only ones sent as typed strings.
     */
    private static final int DOORS_AUTOCLOSE_EVENT = 1;
    private static final int FREE_DOORS_EVENT = 2;
    private static final int FREE_O2_EVENT = 3;
    private static final int FREE_MED_EVENT = 4;
    private static final int FREE_SENSORS_EVENT = 5;
    private static final int DESTROYED_EVENT = 6;
    private static final int SHUTDOWN_EVENT = 7;
    private static final int CLOAK_EVENT = 8;
    private static final int SYSTEM_DISABLED_EVENT = 9;
    private static final int OWNER_EVENT = 10;
    private static final int NAME_EVENT = 11;
    private static final int CREW_EVENT = 12;
    private static final int DESCRIPTION_EVENT = 13;
    private static final int SHADE_SHIP_EVENT = 14;
    private static final int SHADE_SHIELDS_EVENT = 15;
    private static final int HEALTH_EVENT = 16;
    private static final int SHIELDS_EVENT = 17;
    private static final int OXYGEN_EVENT = 18;
    private static final int POWER_CAPACITY_EVENT = 19;
    private static final int STORED_ENERGY_EVENT = 20;
    private static final int MAX_STORED_ENERGY_EVENT = 21;
    private static final int ENGINES_EVENT = 22;
    private static final int ENGINE_POWER_EVENT = 23;
    private static final int ENGINE_ENERGY_EVENT = 24;
    private static final int HD_MAX_ENERGY_EVENT = 25;
    private static final int HD_ENERGY_EVENT = 26;
    private static final int HD_MAX_POWER_EVENT = 27;
    private static final int HD_POWER_EVENT = 28;
    private static final int CLOAK_MAX_ENERGY_EVENT = 29;
    private static final int CLOAK_ENERGY_EVENT = 30;
    private static final int CLOAK_MAX_POWER_EVENT = 31;
    private static final int CLOAK_POWER_EVENT = 32;
    private static final int EXPLOSION_TIMER_EVENT = 33;
    private static final int DOOR_LEVEL_EVENT = 34;
    private static final int MISSILES_EVENT = 35;
    private static final int DRONES_EVENT = 36;
    private static final int JUMP_CHARGE_EVENT = 37;
    private static final int JUMP_PREP_EVENT = 38;
    private static final int SCRAP_EVENT = 39;
    private static final int MAX_SHIELDS_EVENT = 40;
    private static final int POWER_DEMAND_EVENT = 41;
    private static final int REACTOR_POWER_EVENT = 42;
    /*
     * Networking
     */
    private int lastHealth = -1;
    /**
     * Together with lastHealth, these hold the values last pushed by fireChangeEvents. They start
     * at -1, so the first call sends every stat whose current value differs from -1.
     */
    private int lastShields = -1;
    private int lastOxygen = -1;
    private int lastPowerCapacity = -1;
    private int lastStoredEnergy = -1;
    private int lastMaxStoredEnergy = -1;
    private int lastMaxEnginePower = -1;
    private int lastEnginePower = -1;
    private int lastEngineEnergy = -1;
    private int lastMaxHdEnergy = -1;
    private int lastHdEnergy = -1;
    private int lastMaxHdPower = -1;
    private int lastHdPower = -1;
    private int lastMaxCloakEnergy = -1;
    private int lastCloakEnergy = -1;
    private int lastMaxCloakPower = -1;
    private int lastCloakPower = -1;
    private int lastExplosionTimer = -1;
    private int lastDoorLevel = -1;
    private int lastMissiles = -1;
    private int lastDrones = -1;
    private int lastJumpCharge = -1;
    private int lastJumpPrep = -1;
    private int lastScrap = -1;
    private int lastMaxShields = -1;
    private int lastPowerDemand = -1;
    private int lastReactorPower = -1;
    /**
     * Compared null-aware against shadeShip in fireChangeEvents; starting as a non-null value
     * means a null shadeShip on the first tick still counts as a change.
     */
    private String lastShadeShip = "";
    private String lastShadeShields = "";
    /**
     * Written as the LAYOUT line of data.dat and copied by copyStateTo.
     */
    public String layout = "none";
    public String subtype = "";
    public Race blueprint;
    /*
     * Hull
     */
    public ObjectType hullType;
    /**
     * Used in the debug message when a system does not fit and copied to clones.
     */
    public String fileName = "";
    /**
     * Grid-level position set together with posY by setPosition; copied to clones but not written
     * by saveToFile.
     */
    public int posX;
    public int posY;
    /* Grid */
    public Cell[][] cells;
    /*
     * Stats
     */
    public int maxHealth = 30;
    public int health = maxHealth;
    /**
     * Rebuilt by recalcStats from shield blocks scaled by their remaining hp; addShields and
     * clampStats keep shields at or below it.
     */
    public int maxShields;
    public int shields;
    /**
     * Percentage of the cells' combined energy against their combined maximum, recomputed each
     * tick by updateOxygenLevels.
     */
    public int oxygen;
    /**
     * Each entry is also referenced from the cell.ship field of every grid cell it covers;
     * placeSystem and detachSystem update both sides together.
     */
    public List<ShipSystem2> systems = new ArrayList<>();
    public String ownerName = "";
    /**
     * Exact duplicates are ignored by the set, but hasCrewMember compares ignoring case, so names
     * that differ only in case can both be stored.
     */
    public final HashSet<String> crewNames = new HashSet<>();
    /**
     * Recomputed by updateMaxPower from the non-space cells; it also serves as the upper bound for
     * engineEnergy in clampStats, distributePower and addEngineEnergy.
     */
    public int powerCapacity;
    /**
     * Shared pool: updateSystems adds reactor capacity to it and distributePower spends it on
     * systems, engines, hyperdrive and cloak in that order.
     */
    public int storedEnergy;

    /**
     * Base capacity from GameConfig plus the maxEnergy of every working capacitor, set by
     * recalcStats.
     */
    public int maxStoredEnergy;
    public int maxEnginePower;
    /**
     * Per-tick allocation chosen for engines, kept within 0..maxEnginePower by addEngineCharge and
     * clampStats; engineEnergy is the charge built up from it.
     */
    public int enginePower;
    public int engineEnergy;
    /**
     * The hd and cloak fields follow the same scheme as the engine ones: max*Power caps the
     * per-tick allocation *Power, and *Energy accumulates up to max*Energy.
     */
    public int maxHdEnergy;
    public int hdEnergy;
    public int maxHdPower;
    public int hdPower;
    public int maxCloakEnergy;
    public int cloakEnergy;
    public int maxCloakPower;
    public int cloakPower;
    /**
     * Energy removed per tick while cloaked, set by recalcStats as maxCloakEnergy divided by the
     * total cloak time in ticks.
     */
    public int cloakDrain;
    /**
     * Sum of working reactor capacities for the current tick; update compares powerDemand with it
     * to decide on shortage damage.
     */
    public int reactorPower;
    /**
     * Total power requested by all charged consumers in the last distributePower call, counted
     * whether or not it was delivered.
     */
    public int powerDemand;
    public int tractorBeamRange = 2;
    public boolean advTractorBeam;
    public boolean transparentCells;
    public boolean destroyed;
    public boolean shutdown;
    /**
     * Ticks left between shutdown and final destruction, five seconds' worth by default.
     */
    public int explosionTimer = GameConfig.ticksPerSecond * 5;
    private boolean noSectorEvents;
    public boolean safeZone;
    /**
     * Highest level among working door controls; spreadOxygen compares it against GameConfig's
     * door level requirement.
     */
    public int doorLevel;
    /**
     * Highest doorsHp among working door controls, never below 1.
     */
    public int doorHp;
    public String shipName = "No name";
    /*
     * Functions
     */
    public boolean hasAnyDoorControl;
    /**
     * These has* flags are recomputed at every update from working systems only, except
     * hasAnyDoorControl, which also counts damaged or destroyed door controls.
     */
    public boolean hasDoorControl;
    public boolean hasReactor;
    public boolean hasOxygen;
    public boolean hasMedical;
    public boolean hasHyperdrive;
    public boolean hasCloaking;
    public boolean hasEngines;
    public boolean hasWeaponsControl;
    public boolean hasSensors;
    public boolean doorsAutoClose = true;
    /**
     * The free* flags are changed through their setters, which send an event only when the value
     * actually changes.
     */
    public boolean freeDoors;
    public boolean freeO2;
    public boolean freeMed;
    public boolean freeSensors;
    /**
     * consumeMissiles, consumeDrones and removeAmmo floor these at 0; the add methods have no
     * upper bound.
     */
    public int missiles;
    public int drones;
    /**
     * Sector the ship is in; while null, fireEvent sends nothing and most neighbour, network and
     * AI work is skipped.
     */
    public Sector3 sector;
    public boolean teleporting;
    /**
     * Ticks left before the teleport executes; teleportX and teleportY both at -1 mean there is no
     * target, and executeTeleport then jumps the ship by itself.
     */
    public int teleportTimer;
    public int teleportX;
    public int teleportY;
    public boolean jumping;
    /**
     * Ticks left before the in-sector jump to jumpX, jumpY executes; while jumping is set,
     * teleport timers are not advanced.
     */
    public int jumpTimer;
    public int jumpX;
    public int jumpY;
    /**
     * countBreaches adds one for each open cell side that faces outside the grid or a non-ship
     * cell; nothing there sets it back to 0 first.
     */
    public int breaches;
    /**
     * Conditional orders evaluated each tick by updateAiBehaviours; finished ones are removed
     * after that pass.
     */
    public List<ConditionalOrder> ais = new ArrayList<>();
    public int scrap;
    /**
     * Starting figure for computeValue, before installed and cargo system prices are added.
     */
    public int baseValue;
    /**
     * Filled by recordAttacker, recordAttackerShip and raiseAlert; cleared at the end of every
     * update while attacker tracking is enabled.
     */
    public HashSet<String> attackingShipIds = new HashSet<>(); //Ship IDs only
    /**
     * Sum of all shield block strengths, including destroyed ones, plus every weapon's shield
     * bonus, rebuilt by recalcStats.
     */
    public int shieldPower;
    /**
     * Cargo slots whose count depends on the hull type, at least 1; setHullType replaces the array
     * and drops its contents.
     */
    public ModelBase[] items;
    public int rarity = 100;
    /**
     * Null means no shade; setShadeShip stores one specific string as null.
     */
    public String shadeShip;
    public String shadeShields;
    /**
     * Ticks of ionization left; it is refilled while the sector reports danger or the hull is hit,
     * and ionized stays true while it is above 0.
     */
    public int ionTimer;
    /*
     * Map
     */
    public HashSet<Point> exploredPoints = new HashSet<>();
    /**
     * Ordered list of recent sector coordinates, capped by addTravelPoint and written to trav.dat.
     */
    public List<Point> travelTrail = new ArrayList<>();
    /**
     * Cell sides facing open space in the sector, rebuilt by findPendingDoorLinks and matched
     * against pendingCellActions each tick.
     */
    public ArrayList<BoundEntity> pendingLinks = new ArrayList<>();
    /**
     * Counters keyed "shipIndex_cellIndex_directionIndex"; addPendingLink and hasPendingLink build
     * the same key format.
     */
    public HashMap<String, CountedEntity> pendingCellActions = new HashMap<>();
    public String distressSignal;
    /**
     * Serialized cell states, sent to players as the description event.
     */
    public String layoutDescription = "";
    /**
     * Order run when the ship has no orders of its own, self defense is on and no players are
     * aboard.
     */
    private TargetedOrder shipController;
    /**
     * Refreshed from the sector at the start of each update; kept unchanged while there is no
     * sector.
     */
    public boolean hasIntruders;
    /*
     * Combat
     */
    public String weaponOrder = "";
    /**
     * hackAlert and boardingAlert gate whether raiseHackAlert and raiseBoardingAlert actually
     * raise an alert.
     */
    public boolean hackAlert = true;
    public boolean boardingAlert = true;
    /**
     * Event names handed to GameConfig.runEvents on death, hull damage and teleport, each list
     * with its matching random* flag.
     */
    public ArrayList<String> deathEvents = new ArrayList<>();
    public ArrayList<String> damageEvents = new ArrayList<>();
    public ArrayList<String> jumpEvents = new ArrayList<>();
    public boolean randomDeathEvent;
    public boolean randomDamageEvent;
    public boolean randomJumpEvent;
    public boolean cloaked;
    /**
     * Mirrors ionTimer above 0 and is updated by updateIonFlag, which sends an event when it
     * flips; ionized or cloaked ships get no boost in computeEngineCharge or computeHdCharge.
     */
    public boolean ionized;
    /**
     * Maps a "width:height" room size to the top-left grid points of rooms of that size, built by
     * computeRoomLayouts; copyStateTo shares this same map with the clone.
     */
    public HashMap<String, Set<Point>> roomGroups = new HashMap<>();
    public boolean selfDefense;
    /**
     * hasPeaceKeeper and hasTrader are cleared and collected again on every updateAiBehaviours
     * pass from the orders eligible to run.
     */
    public boolean hasPeaceKeeper;
    public boolean hasTrader;
    public int hazardCounter;
    /**
     * Set by requestTeleport so that executeTeleport runs even without a working hyperdrive;
     * cleared when the teleport executes.
     */
    private boolean teleportRequested;
    /**
     * Set by requestJump so that executeJump runs even without working engines; cleared when the
     * jump executes.
     */
    private boolean jumpRequested;
    private final Set<HazardType2> hazardImmunities = new HashSet<>();

    /**
     * Copies the given position into a fresh Vector2, starts with a 5 by 5 grid of blocked cells,
     * and binds a fallback controller order to this ship.
     */
    public Ship2(Vector2 p) {
        this.position = new Vector2(p.x, p.y);
        createGrid(5, 5);
        shipController = new TargetedOrder();
        shipController.setGame(this);
    }

    /**
     * Highest sensor level among sensor systems that are neither destroyed nor damaged, or 0 when
     * there are none; every SENSORS system is cast to SensorBlock.
     */
    public int maxSensorLevel() {
        int maxLevel = 0;
        for (ShipSystem2 systemItem : this.getSystemsOfType(SystemType.SENSORS)) {
            if (!systemItem.destroyed && !systemItem.isDamaged() && ((SensorBlock) systemItem).level > maxLevel) {
                maxLevel = ((SensorBlock) systemItem).level;
            }
        }
        return maxLevel;
    }

    /**
     * The grid is indexed cells[row][column], so h gives the number of rows and w the number of
     * columns.
     */
    public void createGrid(int w, int h) {
        cells = new Cell[h][w];
        fillWithBlocked();
        updateWallEdges();
    }

    public void createGridWith(int w, int h, CellType cellType) {
        cells = new Cell[h][w];
        fillCells(cellType);
        updateWallEdges();
    }

    /**
     * Marks a wall on each side of a ship cell that lies on the grid border or faces a non-ship
     * cell. Flags are only set to true here, never cleared. Example: in a grid of one row with two
     * ship cells, the left cell gets up, down and left walls but no right wall, because its right
     * neighbour is a ship cell.
     */
    public void updateWallEdges() {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                /*
                 * Only create walls around ship cells, not space ones
                 */
                if (cells[i][j].isShipCell()) {
                    if (i == 0) {
                        cells[i][j].connectUp = true;
                    } else if (!cells[i - 1][j].isShipCell()) {
                        cells[i][j].connectUp = true;
                    }
                    if (i == cells.length - 1) {
                        cells[i][j].connectDown = true;
                    } else if (!cells[i + 1][j].isShipCell()) {
                        cells[i][j].connectDown = true;
                    }
                    if (j == 0) {
                        cells[i][j].connectLeft = true;
                    } else if (!cells[i][j - 1].isShipCell()) {
                        cells[i][j].connectLeft = true;
                    }
                    if (j == cells[0].length - 1) {
                        cells[i][j].connectRight = true;
                    } else if (!cells[i][j + 1].isShipCell()) {
                        cells[i][j].connectRight = true;
                    }
                }
            }
        }
    }

    private void fillWithBlocked() {
        fillCells(CellType.BLOCKED);
    }

    /**
     * Creates every cell fresh with the given type, records gridX as the column and gridY as the
     * row, makes this ship the owner, and then refreshes the pixel size.
     */
    private void fillCells(CellType cellType) {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = new Cell(i, j);
                cell.setCellType(cellType);
                cell.gridX = j;
                cell.gridY = i;
                cell.setOwner(this);
                cells[i][j] = cell;
            }
        }
        updateDimensions();
    }

    /**
     * Each cell counts 48 pixels, so a 5 by 5 grid gives 240 by 240.
     */
    public void updateDimensions() {
        this.width = (int) getPixelWidth();
        this.height = (int) getPixelHeight();
    }

    /**
     * The order of steps matters: intruders are refreshed before the AI reads them, systems tick
     * before power is shared so reactor output is available, the has* flags are refreshed after
     * system damage, and change events go out last so they see this tick's values.
     */
    @Override
    public void update() {

        updateIntruders();

        // While hull remains: tick systems, share power, and, when demand exceeds reactor output
        // and stored energy cannot cover it, damage the reactors. Example: demand 8, reactor 5,
        // stored 3 triggers shortage damage; with 10 stored it does not.
        if (health > 0) {
            updateSystems();
            distributePower();
            /* Update power negative feedback */
            if (powerDemand > reactorPower) {
                if (storedEnergy < powerDemand) {
                    distributeReactorPower(GameConfig.powerShortageDamage());
                }
            }
        } else if (!shutdown) {
            destroyShip();
        } else if (explosionTimer <= 0) { //shutdown
            destroyed = true;
            fireDeathEvents();
            fireEvent(DESTROYED_EVENT, destroyed, false);
        } else {
            explosionTimer--;
        }

        hasDoorControl = hasDoorControlSystem();
        hasReactor = hasReactorSystem();
        hasAnyDoorControl = hasAnyDoorControlSystem();
        hasOxygen = hasOxygenSystem();
        hasMedical = hasMedicalSystem();
        hasWeaponsControl = hasWeaponsControlSystem();
        hasHyperdrive = hasHyperdriveSystem();
        hasCloaking = hasCloakingSystem();
        hasEngines = hasEnginesSystem();
        hasSensors = hasSensorsSystem();

        updateJumpState();

        updateCloak();

        updateOxygenLevels();

        // Orders and station notices are skipped while the ship is in a hyperspace level.
        if (!(this.sector instanceof HyperspaceLevel)) {
            if (GameConfig.isSimulationEnabled()) {
                updateAiBehaviours();
            }
        }

        if (hasReactor && GameConfig.isFlowEnabled()) {
            if (!(this.sector instanceof HyperspaceLevel)) {
                notifyStation();
            }
        }

        processPendingCellActions();

        /* Clear attacker IDs */
        if (GameConfig.isAttackerTrackingEnabled()) {
            clearAttackers();
        }

        fireChangeEvents();
    }

    /**
     * An intruder is anything the sector reports as being on this ship.
     */
    private void updateIntruders() {
        if (sector != null) {
            this.hasIntruders = sector.getEntitiesOnShip(this).size() > 0;
        }
    }

    private void clearAttackers() {
        this.attackingShipIds.clear();
    }

    /**
     * Ticks each pending counter. Counters at their target broadcast a block event for every
     * matching pending link. Counters at their maximum are removed and place a block instead. Keys
     * are collected first so that the map is not changed while its entry set is being iterated,
     * which would throw a ConcurrentModificationException.
     */
    private void processPendingCellActions() {
        ArrayList<String> taken = new ArrayList<>();
        ArrayList<String> reached = new ArrayList<>();

        /* Update all links */
        for (Map.Entry<String, CountedEntity> k : pendingCellActions.entrySet()) {
            k.getValue().tick();
            if (k.getValue().isAtTarget()) {
                taken.add(k.getKey());
            } else if (k.getValue().hasReachedMax()) {
                reached.add(k.getKey());
            }
        }

        // Links are matched by ship index, cell index and side, scanned from the end of the list.
        int lastIndex = pendingLinks.size() - 1;

        if (sector != null) {
            for (String l : taken) {
                CountedEntity e = pendingCellActions.get(l);
                for (int i = lastIndex; i >= 0; i--) {
                    BoundEntity u = pendingLinks.get(i);
                    if (u.cell.shipIndex == e.cell.shipIndex
                            && u.cell.cellIndex == e.cell.cellIndex && u.side == e.side) {
                        sector.broadcastBlockEvent(e.cell.gridX, e.cell.gridY, e.side);
                    }
                }
            }
        }

        for (String l : reached) {
            CountedEntity e = pendingCellActions.get(l);
            pendingCellActions.remove(l);
            if (sector != null) {
                for (int i = lastIndex; i >= 0; i--) {
                    BoundEntity u = pendingLinks.get(i);
                    if (u.cell.shipIndex == e.cell.shipIndex
                            && u.cell.cellIndex == e.cell.cellIndex && u.side == e.side) {
                        sector.placeBlock(e.cell.gridX, e.cell.gridY, e.side);
                    }
                }
            }
        }

    }

    /**
     * Toggles each pending link whose side is currently open, passing the cell's shipIndex and
     * cellIndex as the coordinates to setDoorState.
     */
    public void applyDoorLinks() {
        for (BoundEntity p : pendingLinks) {
            if (p.cell.isOpenFrom(p.side)) {
                setDoorState(p.cell.shipIndex, p.cell.cellIndex, p.side);
            }
        }
    }

    /**
     * Reactors that are cooling down are spared; a damage of 0 skips the loop.
     */
    private void distributeReactorPower(int dmg) {
        if (dmg == 0) {
            return;
        }
        for (ShipSystem2 reactor : this.getActiveSystemsOfType(SystemType.REACTOR)) {
            if (reactor.cooldown > 0) {
                continue;
            }
            reactor.takeDamage(dmg);
        }
    }

    private void notifyStation() {
        sector.notifyPlayersOfShip(this);
    }

    private boolean isInSpecialSector() {
        return sector instanceof HyperspaceLevel;
    }

    /**
     * With no orders, the fallback controller runs only when self defense is on and no players are
     * aboard. Otherwise an unfinished order is eligible only if it fits the intruder state: with
     * intruders it must not be crewlessOnly, and without intruders it must be crewless. Among
     * eligible orders, the first whose canRun returns true claims the tick, and every later
     * eligible one is deferred.
     */
    private void updateAiBehaviours() {

        /* Reset flags */
        this.hasPeaceKeeper = false;
        this.hasTrader = false;

        if (ais.isEmpty() && sector != null) {
            if (selfDefense) {
                if (sector.getPlayersOnShip(this).isEmpty()) {
                    shipController.canRun();
                }
            }
        } else {

            boolean conditionMet = false;

            for (ConditionalOrder c : ais) {

                if (!c.finished && (hasIntruders || c.crewless) && (
                        !hasIntruders || !c.crewlessOnly)) {

                    /* Collect AI tags */
                    if (c.aiType == AiType2.PEACE_KEEPER) {
                        this.hasPeaceKeeper = true;
                    } else if (c.aiType == AiType2.TRADER) {
                        this.hasTrader = true;
                    }

                    if (conditionMet) {
                        c.deferTurn();
                    } else {
                        conditionMet = c.canRun();
                    }
                }
            }

        }

        // Runs after the pass so that orders finished during canRun are dropped on the same tick.
        removeFinishedAis();

    }

    /**
     * Iterates backwards so that removing an element does not shift the indices still to be
     * checked.
     */
    private void removeFinishedAis() {
        for (int i = ais.size() - 1; i >= 0; i--) {
            if (ais.get(i).finished) {
                ais.remove(i);
            }
        }
    }

    /**
     * An owner who is no longer crew is cleared; an ownerless ship with crew then takes the first
     * name the HashSet yields, an order the set does not define.
     */
    public void checkOwnerCrew() {
        if (hasOwner() && !hasCrewMember(ownerName)) {
            clearOwner();
        }
        if (!hasOwner() && hasAnyCrew()) {
            for (String f : crewNames) {
                setOwner(f);
                break;
            }
        }
    }

    /**
     * Two passes. The first exchanges oxygen through every open side: with a neighbouring ship
     * cell the two are equalized, otherwise the cell is emptied. Offline cells also spread to
     * their neighbours when flow is on. The second pass adds production, subtracts the boost and
     * offline drains, clamps each cell to 0..max and sums the result. Example: four cells at 100,
     * 50, 50 and 0 with a maximum of 100 give 200 / 400, so oxygen is 50.
     */
    private void updateOxygenLevels() {
        /* Calc */
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = cells[i][j];
                if (cell != null && cell.isShipCell()) {
                    Cell nUp = getCell(j, i - 1);
                    Cell nDown = getCell(j, i + 1);
                    Cell nLeft = getCell(j - 1, i);
                    Cell nRight = getCell(j + 1, i);
                    if (cell.isOpenFrom(Direction2.UP)) {
                        if (nUp != null && nUp.isShipCell()) {
                            equalizeOxygen(cell, nUp);
                        } else {
                            cell.energy = 0;
                        }

                    }
                    if (cell.isOpenFrom(Direction2.DOWN)) {
                        if (nDown != null && nDown.isShipCell()) {
                            equalizeOxygen(cell, nDown);
                        } else {
                            cell.energy = 0;
                        }
                    }
                    if (cell.isOpenFrom(Direction2.LEFT)) {
                        if (nLeft != null && nLeft.isShipCell()) {
                            equalizeOxygen(cell, nLeft);
                        } else {
                            cell.energy = 0;
                        }
                    }
                    if (cell.isOpenFrom(Direction2.RIGHT)) {
                        if (nRight != null && nRight.isShipCell()) {
                            equalizeOxygen(cell, nRight);
                        } else {
                            cell.energy = 0;
                        }
                    }
                    if (cell.isOffline() && GameConfig.isFlowEnabled()) {
                        spreadOxygen(cell, Direction2.UP, nUp);
                        spreadOxygen(cell, Direction2.DOWN, nDown);
                        spreadOxygen(cell, Direction2.LEFT, nLeft);
                        spreadOxygen(cell, Direction2.RIGHT, nRight);
                    }
                }
            }
        }

        // The same production or loss figure is added to every ship cell, and only while flow is
        // enabled.
        int extra = 0;

        if (GameConfig.isFlowEnabled()) {
            extra = getOxygenProduction();
        }

        int oxygenBalance = 0;
        int nCells = 0;

        /* Apply */
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = cells[i][j];
                if (cell != null && cell.isShipCell()) {
                    int drain = 0;
                    // Cells with boost ticks lose the boost drain; cells with offline ticks lose
                    // the offline drain and, when simulation is on, queue fire damage on the
                    // system standing there.
                    if (cell.boostTicks > 0) {
                        drain = GameConfig.getBoostDrain();
                    }
                    int fireLoss = 0;
                    if (cell.offlineTicks > 0) {
                        fireLoss = GameConfig.getOfflineDrain();
                        if (GameConfig.isSimulationEnabled()) {
                            applyFireDamage(cell);
                        }
                    }
                    cell.energy = Math.max(0, Math.min(GameConfig.getMaxEnergy(), cell.energy + extra - drain - fireLoss));
                    cell.tick();
                    nCells++;
                    oxygenBalance += cell.energy;

                    if (GameConfig.isSimulationEnabled()) {
                        cell.refreshChanged();
                    }

                }
            }
            if (GameConfig.isSimulationEnabled()) {
                layoutDescription = serializeCells(false);
                if (!layoutDescription.isEmpty()) {
                    fireEvent(DESCRIPTION_EVENT, layoutDescription, false);
                }
            }
        }

        oxygen = (int) ((double) oxygenBalance / (nCells * GameConfig.getMaxEnergy()) * 100.0D);

    }

    /**
     * A difference above 10 moves 30% of it from the richer cell to the poorer one; otherwise both
     * get the integer average. Example: 80 and 20 move 18 units, giving 62 and 38; 11 and 10 both
     * become 10, because integer division drops the remainder.
     */
    private void equalizeOxygen(Cell cell1, Cell cell2) {
        int energy1 = cell1.energy;
        int energy2 = cell2.energy;
        int diff = Math.abs(energy1 - energy2);
        if (diff > 10) {
            //If there is a lot of oxygen leaking a %
            int part = (int) (diff * 0.3D);
            if (energy1 > energy2) {
                cell1.energy -= part;
                cell2.energy += part;
            } else if (energy2 > energy1) {
                cell2.energy -= part;
                cell1.energy += part;
            }
        } else {
            cell1.energy = (energy1 + energy2) / 2;
            cell2.energy = (energy1 + energy2) / 2;
        }
    }

    /**
     * Acts only when the neighbour is an online ship cell holding at least a quarter of the
     * maximum energy. The neighbour is charged when neither facing side is a connector, or when
     * this cell's side is an input and either doors are below the required level or that side is
     * open; && binds tighter than || in that test.
     */
    private void spreadOxygen(Cell cell, Direction2 direction, Cell nCell) {
        if (nCell == null || !nCell.isShipCell() || nCell.isOffline() || !(nCell.energy >= GameConfig.getMaxEnergy() / 4)) {
            return;
        }

        Direction2 opposite = GameConfig.opposite(direction);

        if (!cell.isConnector(direction) && !nCell.isConnector(opposite) || cell.isInput(direction)
                && (doorLevel < GameConfig.getDoorLevelRequirement() || cell.isOpenFrom(direction))) {
            nCell.addCharge();
        }

    }

    /**
     * Only a system that still has hp gets fire damage queued.
     */
    private void applyFireDamage(Cell cell) {
        if (cell.ship != null) {
            ShipSystem2 system = cell.ship;
            if (system.hp > 0) {
                system.queueFireDamage();
            }
        }
    }

    /**
     * Each working, charged oxygen system adds shipRep scaled by its charge fraction. The compound
     * += truncates the running total to int at every step. Example: shipRep 10 at charge 3 of 6
     * adds 5, and shipRep 3 at charge 1 of 2 adds only 1. When nothing is produced, the result is
     * the negative per-tick loss.
     */
    private int getOxygenProduction() {
        int addedOxygenPercent = 0;
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (system.category == SystemType.OXYGEN && !system.destroyed && system.charged && !system.isDamaged()) {
                OxygenSystem2 oxygenBlock = (OxygenSystem2) system;
                addedOxygenPercent += oxygenBlock.shipRep * ((double) oxygenBlock.charge / oxygenBlock.maxCharge);
            }
        }

        /* Simulate air loss */
        if (addedOxygenPercent == 0) {
            addedOxygenPercent = -GameConfig.getOxygenLossPerTick();
        }
        return addedOxygenPercent;
    }

    /**
     * A pending jump takes priority over a teleport. A timer executes on the tick after it reaches
     * 0: a jumpTimer of 3 counts down over three ticks and acts on the fourth. Either action is
     * dropped without effect when its conditions fail, because the in-progress flag is cleared
     * either way. A ship in danger has its ion timer refilled, otherwise the timer decays, and
     * without a sector it is zeroed.
     */
    private void updateJumpState() {
        if (jumping) {
            if (jumpTimer > 0) {
                jumpTimer--;
            } else {
                if (hasEngines || this.jumpRequested) {
                    executeJump();
                }
                jumping = false;
            }
        } else if (teleporting) {
            if (teleportTimer > 0) {
                teleportTimer--;
            } else {
                if (hasHyperdrive || this.teleportRequested || hullType == ObjectType.PLATFORM || hasNoJumpTarget()) {
                    executeTeleport();
                }
                teleporting = false;
            }
        }
        if (sector != null) {
            if (sector.isShipInDanger(this)) {
                resetIonTimer();
            } else if (ionTimer > 0) {
                ionTimer--;
            }
        } else {
            ionTimer = 0;
        }
        updateIonFlag();
    }

    /**
     * The -1, -1 pair is the "no destination" marker written by callers of startTeleport.
     */
    private boolean hasNoJumpTarget() {
        return this.teleportX == -1 && this.teleportY == -1;
    }

    public void consumeMissiles(int amount) {
        missiles = Math.max(0, missiles - amount);
    }

    public void consumeDrones(int amount) {
        drones = Math.max(0, drones - amount);
    }

    /**
     * Only marks the shutdown; the explosion countdown and the destroyed flag are handled by later
     * update ticks.
     */
    private void destroyShip() {
        shutdown = true;
        if (sector != null) {
            sector.removeOverlappingEntities(this);
        }
        fireEvent(SHUTDOWN_EVENT, shutdown, false);
    }

    /**
     * First clamps stored energy to capacity. Then each working system permitted in the current
     * sector receives up to its requested charge, in list order, until storage runs out. Engines
     * and hyperdrive come next, except in hyperspace under legacy power. The cloak comes last,
     * only while uncloaked and not in hyperspace with shared sector power. Example: enginePower 4,
     * stored 10, powerCapacity 20, engineEnergy 18 gives toPower min(4, 10, 2) = 2, stored drops
     * by 4 to 6, and engineEnergy grows by computeEngineCharge(2).
     */
    private void distributePower() {

        storedEnergy = Math.min(storedEnergy, maxStoredEnergy);

        int allocatedPower = 0;

        /* Distribute all regular power */
        int allocated = 0;
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            /* Don't charge damaged systems or systems not allowed in special sectors (if any) */
            if (!system.destroyed && !system.isDamaged() && (!isInSpecialSector() || system.allowedInSpecial)) {
                allocated += system.charge;
                int use = Math.min(system.charge, storedEnergy);
                if (use > 0) {
                    storedEnergy -= use;
                    system.addEnergy(use);
                }
            }
        }

        /* Charge special systems */
        if (!isInSpecialSector() || !GameConfig.isLegacyPower()) {
            allocated += enginePower + hdPower;
            if (storedEnergy > 0) {
                if (enginePower > 0 && hasEngines) {
                    int toPower = Math.min(Math.min(enginePower, storedEnergy), powerCapacity - engineEnergy);
                    storedEnergy -= Math.min(enginePower, storedEnergy);
                    if (toPower > 0) {
                        engineEnergy += computeEngineCharge(toPower);
                    }
                }
                if (hdPower > 0 && hasHyperdrive) {
                    int toPower = Math.min(Math.min(hdPower, storedEnergy), maxHdEnergy - hdEnergy);
                    storedEnergy -= Math.min(hdPower, storedEnergy);
                    if (toPower > 0) {
                        hdEnergy += computeHdCharge(toPower);
                    }
                }
            }
        }

        /* Cloak */
        if (!cloaked && (!isInSpecialSector() || !GameConfig.isSectorPowerShared())) {
            allocated += cloakPower;
            if (storedEnergy > 0) {
                if (cloakPower > 0 && hasCloaking) {
                    int toPower = Math.min(Math.min(cloakPower, storedEnergy), maxCloakEnergy - cloakEnergy);
                    storedEnergy -= Math.min(cloakPower, storedEnergy);
                    if (toPower > 0) {
                        cloakEnergy += toPower;
                    }
                }
            }
        }

        // Counts requested amounts rather than delivered ones, so update can compare it with
        // reactor output to detect a shortage.
        powerDemand = allocated;

    }

    /**
     * Negative amounts drain storage; the result stays within 0..maxStoredEnergy.
     */
    public void addStoredEnergy(int amount) {
        storedEnergy = Math.max(0, Math.min(maxStoredEnergy, storedEnergy + amount));
    }

    /**
     * Ionized or cloaked ships charge exactly the amount; otherwise the charge is at least the
     * allocation ratio times the charge multiplier. Example: hdPower 3 of 6 with multiplier 4
     * gives 2.0, so an amount of 1 becomes 2.
     */
    private int computeHdCharge(int amount) {
        double scale;
        if (ionized || cloaked) {
            scale = amount;
        } else {
            scale = Math.max(amount, (double) hdPower / maxHdPower * GameConfig.getChargeMultiplier());
        }
        return (int) scale;
    }

    private int computeEngineCharge(int amount) {
        double scale;
        if (ionized || cloaked) {
            scale = amount;
        } else {
            scale = Math.max(amount, (double) enginePower / maxEnginePower * GameConfig.getChargeMultiplier());
        }
        return (int) scale;
    }

    /**
     * Systems cooling down or with a pending charge only update their state. The rest tick, and
     * working reactors add their capacity both to stored energy and to this tick's reactorPower,
     * which is rebuilt from 0 each time. Every system's timers tick in both cases. REACTOR systems
     * are cast to ReactorSystem.
     */
    private void updateSystems() {
        int computedReactorPower = 0;
        for (int k = 0; k < systems.size(); k++) {
            ShipSystem2 system = systems.get(k);
            if (system.cooldown > 0 || system.pendingCharge > 0) {
                system.updateState();
            } else {
                system.tick();
                /* Update reactor */
                if (system.category == SystemType.REACTOR && !system.destroyed && !system.isDamaged()) {
                    computedReactorPower += ((ReactorSystem) system).getCapacity();
                    addStoredEnergy(((ReactorSystem) system).getCapacity());
                }
            }
            /* Update all timers regardless of damaged cells */
            system.tickTimers();

        }
        reactorPower = computedReactorPower;
    }

    /**
     * x is the column and y the row; any coordinate outside the grid yields null instead of an
     * array exception.
     */
    public Cell getCell(int x, int y) {
        if (y < 0) {
            return null;
        }
        if (y > cells.length - 1) {
            return null;
        }
        if (x < 0) {
            return null;
        }
        return x > cells[y].length - 1 ? null : cells[y][x];
    }

    /**
     * Width in cells, read from the first row, so the grid needs at least one row.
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

    @Override
    public String toString() {
        return "" + this.getClass().getSimpleName();
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Toggle one side's state
     */
    public void setDoorState(int x, int y, Direction2 direction) {
        Cell pos1 = getCell(x, y);
        if (pos1 != null) {
            pos1.toggleActive(direction);
        }

        Cell pos2 = pos1;
        if (direction == Direction2.RIGHT) {
            pos2 = getCell(x + 1, y);
        } else if (direction == Direction2.LEFT) {
            pos2 = getCell(x - 1, y);
        } else if (direction == Direction2.UP) {
            pos2 = getCell(x, y - 1);
        } else if (direction == Direction2.DOWN) {
            pos2 = getCell(x, y + 1);
        }

        if (pos2 != null) {
            pos2.toggleActive(GameConfig.opposite(direction));
        }
    }

    /**
     * Builds a ship at the origin and lets copyStateTo fill it, including fresh systems and copied
     * orders.
     */
    public Ship2 copy() {
        Ship2 copy = new Ship2();
        copyStateTo(copy);
        return copy;
    }

    /**
     * Writes under DataBase/Ships/<id>: data.dat with key=value lines, systems.dat with one state
     * string per system, then crew.dat, exp.dat, trav.dat and events.dat. If the directory cannot
     * be created, the failure is logged and nothing is written. The same list is cleared after
     * each write so that each file receives only its own lines.
     */
    public void saveToFile() {
        String path = "DataBase/Ships/" + this.id;
        File dir = new File(path);
        /* Create save directories */
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Logger.getGlobal().info("Could not create dir " + dir);
                return;
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add("LAYOUT=" + this.layout);
        /* Save cells as a string */
        String str = "";
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = cells[i][j];
                if (cell.hasActive()) {
                    str += j + ":" + i + ":";
                    for (Direction2 side : Direction2.values()) {
                        if (cell.isOpenFrom(side)) {
                            str += side.index + "%";
                        }
                    }
                    str += ":" + ";";
                }
            }
        }
        lines.add("OPENDOORS=" + str);
        lines.add("CELLSDATA=" + serializeCells(true, true));
        lines.add("NAME=" + this.shipName);
        lines.add("HEALTH=" + this.health);
        lines.add("MAX_HEALTH=" + this.maxHealth);
        lines.add("SHIELDS=" + this.shields);
        lines.add("MISSILEAMMO=" + this.missiles);
        lines.add("DRONEAMMO=" + this.drones);
        lines.add("OXYGEN=" + this.oxygen);
        lines.add("STOREDENRG=" + this.storedEnergy);
        lines.add("ECURCHRG=" + this.enginePower);
        lines.add("EENRG=" + this.engineEnergy);
        lines.add("HDCURCHRG=" + this.hdPower);
        lines.add("HDENRG=" + this.hdEnergy);
        lines.add("CLOAKCAP=" + this.maxCloakEnergy);
        lines.add("CLOAKCURCHRG=" + this.cloakPower);
        lines.add("CLOAKENRG=" + this.cloakEnergy);

        /* Modifiers */
        lines.add("SAFEZONE=" + (safeZone ? 1 : 0));
        lines.add("NOSECTOREVENTS=" + (noSectorEvents ? 1 : 0));
        lines.add("TRANSP_CELLS=" + (transparentCells ? 1 : 0));
        lines.add("DOORSAUTOCLOSE=" + (doorsAutoClose ? 1 : 0));

        /* Special modules */
        lines.add("FREEDOORS=" + (freeDoors ? 1 : 0));
        lines.add("FREEO2=" + (freeO2 ? 1 : 0));
        lines.add("FREEMED=" + (freeMed ? 1 : 0));
        lines.add("FREESENS=" + (freeSensors ? 1 : 0));

        /* Settings */
        lines.add("HACKALERT=" + (hackAlert ? 1 : 0));
        lines.add("BOARDINGALERT=" + (boardingAlert ? 1 : 0));

        /* General */
        lines.add("SCRAP=" + scrap);

        /* Dungeon settings */
        lines.add("TRACTOR_BEAM_RANGE=" + this.tractorBeamRange);
        lines.add("ADV_TRACTOR_BEAM=" + (this.advTractorBeam ? 1 : 0));
        lines.add("RARITY=" + rarity);
        lines.add("SELF_DEF=" + (selfDefense ? 1 : 0));
        for (HazardType2 x : hazardImmunities) {
            lines.add("HAZARD_IMMUNITY=" + x.name());
        }

        if (distressSignal != null && !distressSignal.isEmpty()) {
            lines.add("DISTRESS=" + distressSignal);
        }

        /* Weapons */
        lines.add("WEAPONS_ORDER=" + weaponOrder + System.getProperty("line.separator"));

        /* Shades */
        if (shadeShip != null && !shadeShip.isEmpty()) {
            lines.add("SHADE_SHIP=" + shadeShip);
        }
        if (shadeShields != null && !shadeShields.isEmpty()) {
            lines.add("SHADE_SHIELDS=" + shadeShields);
        }

        /* Save AIs */
        for (ConditionalOrder ai : ais) {
            if (!ai.finished) {
                lines.add("AI=" + ai.serialize() + ai.serializeConditions());
            }
        }

        // Each filled cargo slot is saved as slot index and type key, so empty slots leave gaps in
        // the numbering.
        for (int i = 0; i < items.length; i++) {
            ModelBase item = items[i];
            if (item != null) {
                lines.add("CARGO=" + i + ":" + item.getTypeKey());
            }
        }

        GameConfig.writeLines(path + "/data.dat", lines);
        lines.clear();

        /* Store systems */
        for (int i = 0; i < systems.size(); i++) {
            lines.add(systems.get(i).getStateString());
        }
        GameConfig.writeLines(path + "/systems.dat", lines);
        lines.clear();

        /* Crew information - separated from physical item */
        lines.add("OWNER=" + ownerName);
        for (String item : crewNames) {
            lines.add("CREW=" + item);
        }
        GameConfig.writeLines(path + "/crew.dat", lines);
        lines.clear();

        /* Map exploration */
        for (Point x : exploredPoints) {
            lines.add(x.x + ":" + x.y);
        }
        GameConfig.writeLines(path + "/exp.dat", lines);
        lines.clear();

        /* Map travel trail */
        for (Point x : travelTrail) {
            lines.add(x.x + ":" + x.y);
        }
        GameConfig.writeLines(path + "/trav.dat", lines);
        lines.clear();

        lines.add("random_death_event=" + (randomDeathEvent ? 1 : 0));
        for (String event : deathEvents) {
            lines.add("death_event=" + event);
        }
        lines.add("random_damage_event=" + (randomDamageEvent ? 1 : 0));
        for (String event : damageEvents) {
            lines.add("damage_event=" + event);
        }
        lines.add("random_jump_event=" + (randomJumpEvent ? 1 : 0));
        for (String event : jumpEvents) {
            lines.add("jump_event=" + event);
        }

        GameConfig.writeLines(path + "/events.dat", lines);

    }

    /**
     * Points use x for the column and y for the row.
     */
    public ArrayList<Point> getOpenCellPoints() {
        ArrayList<Point> list = new ArrayList<>();
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                if (cells[i][j].hasActive()) {
                    list.add(new Point(j, i));
                }
            }
        }
        return list;
    }

    /**
     * Tries the system as given and, if it does not fit, once more after one rotation; a system
     * rejected after that stays rotated. Power capacity and stats are recomputed whether or not
     * placement succeeds. Weapon order is refreshed and players in the sector are told only on
     * success.
     */
    public boolean addSystem(ShipSystem2 system, int x, int y) {
        if (system == null) {
            return false;
        }
        /*
         * Rotate the system if it does not fit
         */
        if (!canPlaceSystem(system, x, y)) {
            system.rotate();
        }
        if (!canPlaceSystem(system, x, y)) {
            if (GameConfig.isDebug()) {
                Logger.getGlobal().info(fileName + " " + shipName + " not enough space for system " + system.key);
            }
            return false;
        }
        boolean b = placeSystem(system, x, y);
        updateMaxPower();
        recalcStats();
        if (b) {
            if (system instanceof Context) {
                updateWeaponOrder();
            }
            if (sector != null) {
                for (PlayerShip p : sector.getPlayers()) {
                    GameConfig.network.sendPlayerEvent(p, this, system);
                }
            }
        }
        return b;
    }

    /**
     * The footprint starts at x, y as its top-left cell. Every covered cell must be inside the
     * grid, a ship cell, and free of other systems. Walls are allowed only on the footprint's
     * outer edge. Example: a 2 by 1 system at (3, 4) may have a left wall on (3, 4) and a right
     * wall on (4, 4), but no right wall on (3, 4) and no left wall on (4, 4).
     */
    public boolean canPlaceSystem(ShipSystem2 system, int x, int y) {
        boolean success = true;
        for (int i = 0; i < system.height && success; i++) {
            for (int j = 0; j < system.width && success; j++) {
                if (y + i < 0 || y + i >= cells.length
                        || x + j < 0 || x + j >= cells[0].length) {
                    success = false;
                } else {
                    Cell cell = cells[y + i][x + j];
                    if (!cell.isShipCell()) {
                        success = false;
                    } /* Walls inside the system's area */
                    else if (j > 0 && cell.connectLeft) {
                        success = false;
                    } else if (j < system.width - 1 && cell.connectRight) {
                        success = false;
                    } else if (i > 0 && cell.connectUp) {
                        success = false;
                    } else if (i < system.height - 1 && cell.connectDown) {
                        success = false;
                    } /* Taken */
                    else if (cell.ship != null) {
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Points every covered cell at the system and records its top-left position, then binds the
     * system to this ship, initializes it and adds it to the list. addSystem checks the footprint
     * with canPlaceSystem first; loadSystems calls this directly.
     */
    private boolean placeSystem(ShipSystem2 system, int x, int y) {
        /* Place it on the grid */
        for (int i = y; i < y + system.height; i++) {
            for (int j = x; j < x + system.width; j++) {
                if (i < 0 || i >= cells.length
                        || j < 0 || j >= cells[0].length) {
                    return false;
                } else {
                    system.gridX = x;
                    system.gridY = y;
                    cells[i][j].ship = system;
                }
            }
        }
        system.ship = this;
        system.init();
        systems.add(system);
        return true;
    }

    /**
     * Every non-space cell adds the hull weight once, once more if passable, and once more if a
     * system stands on it. Example: with weight 2, a passable cell holding a system adds 6.
     */
    private void updateMaxPower() {
        this.powerCapacity = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = cells[i][j];
                if (!cell.isSpace()) {
                    /*
                     * On each cell that is not space
                     */
                    this.powerCapacity += GameConfig.getWeight(hullType);
                    if (cell.isPassable()) {
                        this.powerCapacity += GameConfig.getWeight(hullType);
                    }
                    /* On each block */
                    if (cell.ship != null) {
                        this.powerCapacity += GameConfig.getWeight(hullType);
                    }
                }
            }
        }
    }

    /**
     * Resets every derived stat and rebuilds it from the systems. Shield blocks add their strength
     * to maxShields scaled by hp, truncated at each step: a block of 4 at 3 of 4 hp adds 3.
     * Damaged but not destroyed shields still count here, because the damaged check comes later.
     * Only working capacitors, door controls, engines, hyperdrives and cloaks feed their stats.
     */
    public void recalcStats() {
        shieldPower = 0;
        maxStoredEnergy = GameConfig.getBasePowerCapacity();
        maxHdEnergy = 0;
        maxCloakEnergy = 0;
        maxShields = 0;
        maxEnginePower = 0;
        maxHdPower = 0;
        maxCloakPower = 0;
        int cloakTime = 0;
        doorLevel = 0;
        doorHp = 1;
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (system.category == SystemType.SHIELDS) {
                ShieldBlock s = (ShieldBlock) system;
                shieldPower += s.shields;
                if (!system.destroyed) {
                    double conditionFactor = s.shields * ((double) s.hp / s.maxHp);
                    maxShields = (int) (maxShields + conditionFactor);
                }
            }
            if (system instanceof Context) {
                Context weapon = (Context) system;
                shieldPower += weapon.shieldBonus;
            }
            if (system.destroyed || system.isDamaged()) {
                continue; //system destroyed or disabled
            }
            /*
             * Sum of all capacitors
             */
            if (system.category == SystemType.CAPACITOR) {
                maxStoredEnergy += system.maxEnergy;
            } else if (system.category == SystemType.DOOR_CONTROL) {
                doorLevel = Math.max(doorLevel, ((DoorControl2) system).level);
                doorHp = Math.max(doorHp, ((DoorControl2) system).doorsHp);
            } else if (system.category == SystemType.ENGINES) {
                maxEnginePower += system.maxCharge;
            } else if (system.category == SystemType.HYPERDRIVE) {
                this.maxHdEnergy += system.maxEnergy;
                this.maxHdPower += system.maxCharge;
            } else if (!system.destroyed && system.category == SystemType.CLOAKING) {
                this.maxCloakEnergy += system.maxEnergy;
                this.maxCloakPower += system.maxCharge;
                /* Cloak time is scaled by the tick rate */
                cloakTime = (int) (cloakTime + ((CloakingDevice) system).cloakTime * GameConfig.ticksPerSecond);
            }
        }
        // Example: maxCloakEnergy 120 over 60 ticks gives a drain of 2 per tick. With no working
        // cloak, cloakDrain keeps its previous value.
        if (cloakTime > 0) {
            cloakDrain = maxCloakEnergy / cloakTime;
        }
        // Runs last so that the allocations and stored energies are clamped against the freshly
        // computed maxima.
        clampStats();
    }

    /**
     * The max powers are capped first, because the allocations are then clamped against those
     * capped values. Engine energy is bounded by powerCapacity rather than by a separate maximum.
     */
    public void clampStats() {
        /* Constrain to [0,MAX] */
        this.maxEnginePower = Math.min(maxEnginePower, MAX_ENGINE_POWER);
        this.maxHdPower = Math.min(maxHdPower, MAX_HD_POWER);
        this.maxCloakPower = Math.min(maxCloakPower, MAX_CLOAK_POWER);

        /* Constrain to [0,max] */
        this.enginePower = Math.min(maxEnginePower, enginePower);
        this.hdPower = Math.min(maxHdPower, hdPower);
        this.cloakPower = Math.min(maxCloakPower, cloakPower);

        if (shields > maxShields) {
            shields = maxShields;
        }

        this.engineEnergy = Math.min(engineEnergy, powerCapacity);
        this.hdEnergy = Math.min(hdEnergy, maxHdEnergy);
        this.cloakEnergy = Math.min(cloakEnergy, maxCloakEnergy);

    }

    /**
     * Counts breaches on a ship based on where empty spaces are.
     */
    public void countBreaches() {
        // One cell can add up to four, one per open side facing a non-ship cell or the grid
        // border; grids whose cells field is null are skipped.
        if (cells == null) {
            return;
        }
        Cell c = null;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                c = cells[i][j];
                if (!c.isShipCell()) {
                    continue;
                }
                if (c.isOpenFrom(Direction2.RIGHT)) {
                    Cell nextCell = getCell(j + 1, i);
                    if (nextCell == null || !nextCell.isShipCell()) {
                        this.breaches++;
                    }
                }
                if (c.isOpenFrom(Direction2.LEFT)) {
                    Cell nextCell = getCell(j - 1, i);
                    if (nextCell == null || !nextCell.isShipCell()) {
                        this.breaches++;
                    }
                }
                if (c.isOpenFrom(Direction2.UP)) {
                    Cell nextCell = getCell(j, i - 1);
                    if (nextCell == null || !nextCell.isShipCell()) {
                        this.breaches++;
                    }
                }
                if (c.isOpenFrom(Direction2.DOWN)) {
                    Cell nextCell = getCell(j, i + 1);
                    if (nextCell == null || !nextCell.isShipCell()) {
                        this.breaches++;
                    }
                }
            }
        }

    }

    /**
     * Concatenates each system's save string, each followed by "%".
     */
    public String getSystemsString() {
        String stringData = "";
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            stringData += system.toSaveString() + "%";
        }
        return stringData;
    }

    /**
     * Each non-blank line is split on ";" into name, type code, column, row, width and height. A
     * system already present under that name, compared ignoring case, is updated in place.
     * Otherwise one is created from the type code and placed on the grid, and an unknown code is
     * logged and skipped. With onlySpecBlocks, state is loaded only into Block instances. Failures
     * inside loadState are logged and do not stop the loop. reset runs once at the end.
     */
    public void loadSystems(List<String> systems, boolean onlySpecBlocks) {
        for (int i = 0; i < systems.size(); i++) {
            String str = systems.get(i);
            if (str.trim().isEmpty()) {
                continue;
            }
            String[] pieces = str.split(";");
            boolean newBlock = false;
            /* Load details to search for a block */
            String key = pieces[0];
            int col = Integer.parseInt(pieces[2]);
            int row = Integer.parseInt(pieces[3]);
            int wid = Integer.parseInt(pieces[4]);
            int hei = Integer.parseInt(pieces[5]);
            ShipSystem2 target = findSystemByName(key);
            if (target == null) {
                target = GameConfig.createSystem(pieces[1]);
                if (target == null) {
                    Logger.getGlobal().info("Error loading system from code " + str);
                    continue;
                }
                target.name = key;
                target.ship = this;
                newBlock = true;
            }
            /* Load properties */
            target.gridX = col;
            target.gridY = row;
            target.width = wid;
            target.height = hei;
            /* Load state of all systems, or only of blocks */
            if (!onlySpecBlocks || target instanceof Block) {
                try {
                    target.loadState(str);
                } catch (Exception e) {
                    Logger.getGlobal().info(e.getMessage());
                }
                /*
                 * Fix blocks with multiple counts
                 */
                if (target instanceof Block) {
                    Block block = (Block) target;
                    if (block.count > 1) {
                        int loopLimit = block.count;
                        block.count = 1;
                        for (int loop = 1; loop < loopLimit; loop++) {
                            block.addCopy();
                        }
                    }
                }
            }
            if (newBlock) {
                placeSystem(target, target.gridX, target.gridY);
            }
        }
        reset();
    }

    /**
     * Returns the first system whose name matches ignoring case, or null when none does.
     */
    public ShipSystem2 findSystemByName(String name) {
        for (int i = 0; i < systems.size(); i++) {
            if (systems.get(i).name.equalsIgnoreCase(name)) {
                return systems.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first system of the type that is neither destroyed nor damaged;
     * findSystemOfTypeAny below ignores condition.
     */
    public ShipSystem2 findSystemOfType(SystemType type) {
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (system.category == type && !system.destroyed && !system.isDamaged()) {
                return system;
            }
        }
        return null;
    }

    public ShipSystem2 findSystemOfTypeAny(SystemType type) {
        for (int i = 0; i < systems.size(); i++) {
            if (systems.get(i).category == type) {
                return systems.get(i);
            }
        }
        return null;
    }

    /**
     * Matches on the system key rather than its name, ignoring case.
     */
    public ShipSystem2 findSystemByLabel(String key) {
        for (int i = 0; i < systems.size(); i++) {
            if (systems.get(i).key.equalsIgnoreCase(key)) {
                return systems.get(i);
            }
        }
        return null;
    }

    /**
     * A null or empty key returns every system.
     */
    public ArrayList<ShipSystem2> getSystemsNamed(String key) {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (key != null && !key.isEmpty()) {
                if (key.equalsIgnoreCase(system.key)) {
                    list.add(system);
                }
            } else {
                list.add(system);
            }
        }
        return list;
    }

    /**
     * Null, empty or blocked names are ignored. An exact duplicate leaves the set unchanged but
     * still sends the crew event.
     */
    public void addCrew(String fName) {
        if (fName != null && !fName.isEmpty()) {
            if (isCrewBlocked(fName)) {
                return;
            }
            crewNames.add(fName);
            fireEvent(CREW_EVENT, getCrewString(), false);
        }
    }

    /**
     * A name is blocked when the ship has an owner and any mob with that name in the sector has
     * the owner among its pending targets.
     */
    private boolean isCrewBlocked(String name) {
        if (sector != null && hasOwner()) {
            List<Npc> results = sector.getMobsByName(name);
            for (Npc npc : results) {
                if (npc.pendingTargets.contains(ownerName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removing the owner from the crew makes checkOwnerCrew clear or reassign ownership before the
     * crew event is sent.
     */
    public void removeCrew(String fName) {
        crewNames.remove(fName);
        checkOwnerCrew();
        fireEvent(CREW_EVENT, getCrewString(), false);
    }

    public boolean isCrewOrOwner(String f) {
        return hasCrewMember(f) || isOwner(f);
    }

    /**
     * Copies the set before scanning and compares ignoring case.
     */
    public synchronized boolean hasCrewMember(String s) {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(crewNames);
        for (String f : list) {
            if (f.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOwner(String f) {
        return ownerName.equalsIgnoreCase(f);
    }

    public boolean hasOwner() {
        return !ownerName.isEmpty();
    }

    public boolean hasAnyCrew() {
        return crewNames.size() > 0;
    }

    /**
     * True only when the ship has both an owner and at least one crew member; isCrewAllowed relies
     * on this.
     */
    public boolean hasOwnerWithCrew() {
        return hasAnyCrew() && hasOwner();
    }

    /**
     * Copies settings, power state and a fresh copy of every cell, including energy and timers.
     * Health is reset to maxHealth rather than copied. Systems are recreated blank at the same
     * positions, so their runtime state is not carried over, and orders are copied. Crew, owner,
     * cargo, scrap, ammo and shields are not copied here, and roomGroups is shared rather than
     * duplicated. reset runs last to recompute the derived stats.
     */
    public void copyStateTo(Ship2 ship) {
        ship.position = this.position.copy();
        ship.blueprint = this.blueprint;
        ship.shipName = this.shipName;
        ship.baseValue = baseValue;
        ship.rarity = rarity;
        ship.setHullType(this.hullType);
        ship.subtype = this.subtype;
        ship.maxHealth = this.maxHealth;
        ship.health = ship.maxHealth;
        ship.fileName = this.fileName;
        ship.layout = this.layout;
        ship.doorLevel = this.doorLevel;
        ship.doorHp = this.doorHp;
        ship.safeZone = safeZone;
        ship.noSectorEvents = noSectorEvents;
        ship.transparentCells = transparentCells;
        ship.freeDoors = freeDoors;
        ship.freeO2 = freeO2;
        ship.freeMed = freeMed;
        ship.freeSensors = freeSensors;
        ship.destroyed = destroyed;
        ship.shutdown = shutdown;
        ship.explosionTimer = explosionTimer;
        ship.posX = posX;
        ship.posY = posY;
        ship.powerCapacity = powerCapacity;
        ship.storedEnergy = storedEnergy;
        ship.maxStoredEnergy = maxStoredEnergy;
        ship.maxEnginePower = maxEnginePower;
        ship.enginePower = enginePower;
        ship.engineEnergy = engineEnergy;
        ship.maxHdEnergy = maxHdEnergy;
        ship.maxHdPower = maxHdPower;
        ship.hdPower = hdPower;
        ship.hdEnergy = hdEnergy;
        ship.maxCloakEnergy = maxCloakEnergy;
        ship.maxCloakPower = maxCloakPower;
        ship.cloakPower = cloakPower;
        ship.cloakEnergy = cloakEnergy;
        ship.shadeShip = shadeShip;
        ship.cells = new Cell[cells.length][cells[0].length];
        ship.roomGroups = this.roomGroups;

        ship.tractorBeamRange = tractorBeamRange;
        ship.advTractorBeam = advTractorBeam;

        /* Copy grid data */
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = cells[i][j];
                Cell newCell = new Cell(cell);
                newCell.setOwner(ship);
                // The copy stores the row in cellIndex and the column in shipIndex, the values
                // later used to build pending-link keys.
                newCell.cellIndex = i;
                newCell.shipIndex = j;
                newCell.energy = cell.energy;
                newCell.boostTicks = cell.boostTicks;
                newCell.offlineTicks = cell.offlineTicks;
                ship.cells[i][j] = newCell;
            }
        }

        /* Copy all systems */
        for (ShipSystem2 system : systems) {
            ShipSystem2 sys = system.createBlank();
            ship.addSystem(sys, system.gridX, system.gridY);
        }

        /* Copy AIs */
        for (ConditionalOrder ai : ais) {
            ship.addAi(ai.copy());
        }

        ship.exploredPoints.addAll(exploredPoints);
        ship.travelTrail.addAll(travelTrail);
        ship.deathEvents.addAll(deathEvents);
        ship.damageEvents.addAll(damageEvents);
        ship.jumpEvents.addAll(jumpEvents);
        ship.hazardImmunities.addAll(hazardImmunities);

        ship.reset();

    }

    /**
     * Clamps the allocation to 0..maxEnginePower. Example: 13 plus 5 with a maximum of 15 gives
     * 15, and 13 minus 20 gives 0. The hd and cloak versions below work the same way.
     */
    public void addEngineCharge(int amount) {
        enginePower = Math.max(Math.min(enginePower + amount, maxEnginePower), 0);
    }

    public void addHdCharge(int amount) {
        hdPower = Math.max(Math.min(hdPower + amount, maxHdPower), 0);
    }

    public void addCloakCharge(int amount) {
        cloakPower = Math.max(Math.min(cloakPower + amount, maxCloakPower), 0);
    }

    /**
     * Unknown names are ignored; otherwise the system's own addCharge decides how the power is
     * applied.
     */
    public void addPowerToSystem(String key, int power) {
        ShipSystem2 system = findSystemByName(key);
        if (system == null) {
            return;
        }
        system.addCharge(power);
    }

    /**
     * Only weapon systems respond; aimRandomly receives the target point.
     */
    public void aimWeapon(String key, double x, double y) {
        ShipSystem2 system = findSystemByName(key);
        if (system == null) {
            return;
        }
        if (system instanceof Context) {
            ((Context) system).aimRandomly(x, y);
        }
    }

    /**
     * Only BeamWeapon2 systems take a target, together with its id.
     */
    public void setDroneTarget(String key, double x, double y, int id) {
        ShipSystem2 system = findSystemByName(key);
        if (system == null) {
            return;
        }
        if (system instanceof BeamWeapon2) {
            ((BeamWeapon2) system).aimAt(x, y, id);
        }
    }

    /**
     * Any hit, even of 0, refills the ion timer and fires the damage events; health never drops
     * below 0.
     */
    public void damageHull(int dmg) {
        resetIonTimer();
        this.health -= dmg;
        if (this.health < 0) {
            this.health = 0;
        }
        fireDamageEvents();
    }

    private void fireDamageEvents() {
        GameConfig.runEvents(this,damageEvents,randomDamageEvent);
    }

    private void fireDeathEvents() {
        GameConfig.runEvents(this,deathEvents,randomDeathEvent);
    }

    private void fireJumpEvents() {
        GameConfig.runEvents(this,jumpEvents,randomJumpEvent);
    }

    public void resetWeapons() {
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (system instanceof Context) {
                ((Context) system).reset();
            }
        }
    }

    public void refreshSystems() {
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            system.init();
        }
    }

    /**
     * Every weapon is reset and then released.
     */
    public void updateWeapons() {
        ArrayList<Context> weapons = getWeapons();
        for (int i = 0; i < weapons.size(); i++) {
            Context weapon = weapons.get(i);
            weapon.reset();
            weapon.release();
        }
    }

    /**
     * These has*System checks look only at working systems; hasAnyDoorControlSystem is the
     * exception and also finds damaged or destroyed door controls.
     */
    private boolean hasDoorControlSystem() {
        return findSystemOfType(SystemType.DOOR_CONTROL) != null;
    }

    private boolean hasReactorSystem() {
        return findSystemOfType(SystemType.REACTOR) != null;
    }

    private boolean hasOxygenSystem() {
        return findSystemOfType(SystemType.OXYGEN) != null;
    }

    private boolean hasWeaponsControlSystem() {
        return findSystemOfType(SystemType.WEAPONS_CONTROL) != null;
    }

    private boolean hasHyperdriveSystem() {
        return findSystemOfType(SystemType.HYPERDRIVE) != null;
    }

    private boolean hasCloakingSystem() {
        return findSystemOfType(SystemType.CLOAKING) != null;
    }

    private boolean hasEnginesSystem() {
        return findSystemOfType(SystemType.ENGINES) != null;
    }

    private boolean hasSensorsSystem() {
        return findSystemOfType(SystemType.SENSORS) != null;
    }

    private boolean hasAnyDoorControlSystem() {
        return findSystemOfTypeAny(SystemType.DOOR_CONTROL) != null;
    }

    private boolean hasMedicalSystem() {
        return findSystemOfType(SystemType.MEDICAL) != null;
    }

    /**
     * Same rule as the door part of recalcStats: highest level and highest door hp among working
     * door controls, with door hp at least 1.
     */
    public void updateDoorLevels() {
        int level = 0;
        int doors = 1;
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (system.category == SystemType.DOOR_CONTROL && !system.destroyed && !system.isDamaged()) {
                level = Math.max(level, ((DoorControl2) system).level);
                doors = Math.max(doors, ((DoorControl2) system).doorsHp);
            }
        }
        this.doorLevel = level;
        this.doorHp = doors;
    }

    public Vector2 getSystemCenter(ShipSystem2 system) {
        return getSystemWorldPosition(system, true);
    }

    /**
     * Converts grid coordinates to world coordinates, with the ship's position at the grid's
     * centre and y growing upward while rows grow downward. Example: a ship at (0, 0) with a 5 by
     * 5 grid (240 px) and a 1 by 1 system at column 1, row 2 has its centre at x = -120 + 48 + 24
     * = -48 and y = 120 - 96 - 24 = 0. Without centre, each axis takes a random point between 10%
     * and 89% of the footprint. A null system yields null.
     */
    public Vector2 getSystemWorldPosition(ShipSystem2 system, boolean center) {
        Vector2 box = null;
        if (system != null) {
            double global_x = (this.position.x - this.getPixelWidth() / 2d) + (system.gridX * 48);
            double global_y = (this.position.y + this.getPixelHeight() / 2d) - (system.gridY * 48);
            double mult_x;
            double mult_y;
            if (center) {
                mult_x = 0.5D;
                mult_y = 0.5D;
            } else {
                Random random = new Random();
                mult_x = (random.nextInt(80) + 10) / 100.0D;
                mult_y = (random.nextInt(80) + 10) / 100.0D;
            }
            box = new Vector2(global_x + system.width * 48 * mult_x,
                    global_y - system.height * 48 * mult_y);
        }
        return box;
    }

    /**
     * Uses the first system of the type in any condition; null when the ship has none.
     */
    public Vector2 getSystemOfTypePosition(SystemType type) {
        return getSystemCenter(findSystemOfTypeAny(type));
    }

    /**
     * Shields stay at or below maxShields; removeShields floors them at 0.
     */
    public void addShields(int add) {
        shields += add;
        shields = Math.min(shields, maxShields);
    }

    public void removeShields(int by) {
        shields -= by;
        shields = Math.max(shields, 0);
    }

    /**
     * Anyone is allowed unless the ship has both an owner and crew, in which case only crew or the
     * owner are allowed.
     */
    public boolean isCrewAllowed(String f) {
        return !hasOwnerWithCrew() || isCrewOrOwner(f);
    }

    /**
     * Deactivates every side of every cell that has an active side.
     */
    public void closeAllDoors() {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                if (cells[i][j].hasActive()) {
                    cells[i][j].deactivateAll();
                }
            }
        }
    }

    public void toggleDoorsAutoClose() {
        this.doorsAutoClose = !this.doorsAutoClose;
        fireEvent(DOORS_AUTOCLOSE_EVENT, doorsAutoClose, true);
    }

    public void toggleSelfDefense() {
        this.selfDefense = !selfDefense;
    }

    public int countSystems(SystemType type) {
        int count = 0;
        for (int i = 0; i < systems.size(); i++) {
            if (systems.get(i).category == type) {
                count++;
            }
        }
        return count;
    }

    public void clearOwner() {
        ownerName = "";
        fireEvent(OWNER_EVENT, ownerName, false);
    }

    public void clearCrew() {
        this.crewNames.clear();
        fireEvent(CREW_EVENT, getCrewString(), false);
    }

    /**
     * Only a crew member can become owner. The owner event is sent only when the name differs
     * ignoring case, and it goes out before the field changes.
     */
    public void setOwner(String f) {
        if (hasCrewMember(f)) {
            if (!this.ownerName.equalsIgnoreCase(f)) {
                fireEvent(OWNER_EVENT, f, false);
            }
            ownerName = f;
        }
        refreshOwnerState();
    }

    private void refreshOwnerState() {
        for (int i = systems.size() - 1; i >= 0; i--) {
            ShipSystem2 system = systems.get(i);
            system.getOwner();
        }
    }

    /**
     * The request flag is set before startTeleport's checks, so it stays set even when
     * startTeleport returns early.
     */
    public void requestTeleport(int x, int y) {
        this.teleportRequested = true;
        startTeleport(x, y);
    }

    /**
     * Ignored without a sector or inside a hyperspace level; otherwise it stores the target and
     * starts the teleport countdown.
     */
    public void startTeleport(int x, int y) {
        if (sector == null || sector instanceof HyperspaceLevel) {
            return;
        }
        this.teleportX = x;
        this.teleportY = y;
        this.teleportTimer = GameConfig.getTeleportDelay();
        this.teleporting = true;
    }

    /**
     * Runs the jump events and releases docked entities. Without a target, the ship jumps by
     * itself and then clears overlapping entities. With a target, the jump is recorded and the
     * ship moves to that sector at a random position.
     */
    private void executeTeleport() {
        this.teleportRequested = false;
        fireJumpEvents();
        sector.removeDockedEntities(this);
        if (this.hasNoJumpTarget()) {
            GameConfig.jumpSelf(this);
            if (sector != null) {
                sector.removeOverlappingEntities(this);
            }
        } else {
            if (sector != null) {
                sector.recordJump(this, new Point(teleportX, teleportY));
            }
            Vector2 tPoint = GameConfig.randomPosition();
            GameConfig.performJump(this, teleportX, teleportY, (int) tPoint.x, (int) tPoint.y);
        }
    }

    public void requestJump(int x, int y) {
        this.jumpRequested = true;
        prepareJump(x, y);
    }

    /**
     * The prep time setting is in seconds and must be stored as an Integer for the cast; 3 seconds
     * at 20 ticks per second give 60 ticks.
     */
    public void prepareJump(int x, int y) {
        this.jumpX = x;
        this.jumpY = y;
        this.jumpTimer = GameConfig.ticksPerSecond * (int) GameConfig.settings.get("LOCAL_JUMP_PREP_TIME");
        this.jumping = true;
    }

    /**
     * The jump spends all engine energy, moves the ship within its current sector and releases
     * docked entities.
     */
    private void executeJump() {
        this.jumpRequested = false;
        engineEnergy = 0;
        sector.moveShip(this, new Vector2(jumpX, jumpY));
        sector.removeDockedEntities(this);
    }

    public String serializeCells(boolean all) {
        return serializeCells(all, false);
    }

    /**
     * Three modes per ship cell: allStats writes the full state key, all writes the regular state
     * key, and otherwise only cells flagged as changed contribute their last state.
     */
    public String serializeCells(boolean all, boolean allStats) {
        String str = "";
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = cells[i][j];
                if (cell != null && cell.isShipCell()) {
                    if (allStats) {
                        str += cell.getFullStateKey();
                        continue;
                    }
                    /* Otherwise send only what has changed */
                    if (all) {
                        str += cell.getStateKey();
                    } else if (cell.changed) {
                        str += cell.lastState;
                    }
                }
            }
        }
        return str;
    }

    /**
     * Entries are separated by ";" and fields by "%": row, column, energy, boost ticks and offline
     * ticks. Entries with fewer than three fields are skipped.
     */
    public void loadCells(String data) {
        String[] entries = data.split(";");
        for (String s : entries) {
            String[] stats = s.split("%");
            if (stats.length < 3) {
                continue;
            }
            Cell cell = cells[Integer.parseInt(stats[0])][Integer.parseInt(stats[1])];
            cell.energy = Integer.parseInt(stats[2]);
            cell.boostTicks = Integer.parseInt(stats[3]);
            cell.offlineTicks = Integer.parseInt(stats[4]);
        }
    }

    /**
     * The player must stand on a tile of this ship. Access is granted with a working door control
     * plus crew permission, or when the player is using the door control on that tile, it is not
     * destroyed, and the player is either permitted or the system is offline.
     */
    public boolean isCrewAllowedInSystem(PlayerShip player) {
        boolean status = false;
        if (player != null && player.currentTile != null) {
            Cell tile = player.currentTile;
            if (tile.getOwner() == this) {
                ShipSystem2 system = tile.ship;
                boolean allowed = isCrewAllowed(player.crewName);
                if (hasDoorControl && allowed || (player.state == MobState.USING_SYSTEM
                        && system != null
                        /* And door control */
                        && tile.ship.category == SystemType.DOOR_CONTROL
                        /* And is not destroyed */
                        && !tile.ship.destroyed && (allowed || system.isOffline()))) {
                    status = true;
                }
            }
        }
        return status;
    }

    /**
     * A ship counts as not alive as soon as it is shut down, before the explosion countdown ends.
     */
    public boolean isAlive() {
        return !isDestroyed();
    }

    public boolean isDestroyed() {
        return destroyed || shutdown;
    }

    /**
     * Binds the given order itself to this ship, whereas addAis stores copies; null is ignored.
     */
    public void addAi(ConditionalOrder ai) {
        if (ai == null) {
            return;
        }
        ai.setGame(this);
        ais.add(ai);
    }

    /**
     * Orders are only marked finished here and leave the list at the next removeFinishedAis; a
     * copy of the list is iterated.
     */
    public synchronized void removeAiOfType(AiType2 type) {
        List<ConditionalOrder> list = new ArrayList<>();
        list.addAll(ais);
        for (ConditionalOrder ai : list) {
            if (ai.aiType == type) {
                ai.finish();
            }
        }
    }

    /**
     * Matches aiId exactly, case included.
     */
    public synchronized void removeAiNamed(String name) {
        List<ConditionalOrder> ais = new ArrayList<>();
        ais.addAll(this.ais);
        for (ConditionalOrder ai : ais) {
            if (name.equals(ai.aiId)) {
                ai.finish();
            }
        }
    }

    public void addAis(List<ConditionalOrder> ais) {
        for (ConditionalOrder ai : ais) {
            if (ai == null) {
                continue;
            }
            ConditionalOrder copy = ai.copy();
            copy.setGame(this);
            this.ais.add(copy);
        }
    }

    /**
     * updateMaxPower must run before recalcStats, because clampStats bounds engine energy by
     * powerCapacity.
     */
    @Override
    public void reset() {
        this.refreshSystems();
        this.updateMaxPower();
        this.recalcStats();
        this.updateDimensions();
    }

    public ArrayList<Context> getWeapons() {
        ArrayList<Context> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (system instanceof Context) {
                list.add((Context) system);
            }
        }
        return list;
    }

    public ArrayList<ShipSystem2> getSystemsOfType(SystemType type) {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (system.category == type) {
                list.add(system);
            }
        }
        return list;
    }

    public void addScrap(int outScrap) {
        scrap += outScrap;
    }

    public void removeScrap(int amount) {
        scrap = Math.max(0, scrap - amount);
    }

    /**
     * Integer result; the divisor is at least 1. Example: maxHdEnergy 300, powerCapacity 50 and
     * scale 0.1 give 300 / 5 = 60.
     */
    public int getHyperdriveChargeTime() {
        return (int) (maxHdEnergy / (Math.max(1.0, powerCapacity * GameConfig.getHyperdriveScale())));
    }

    /**
     * Needs a sector, since the distance is measured from the sector's own coordinates.
     */
    public boolean isInJumpRange(int x, int y) {
        return hdEnergy >= GameConfig.getJumpDistance(this, new Point(sector.sectorX, sector.sectorY), new Point(x, y));
    }

    /**
     * Only definitions whose template is attached to a ship record an attacker.
     */
    public void recordAttacker(ItemDefinition definition) {
        if (definition.template != null && definition.template.ship != null) {
            this.attackingShipIds.add(definition.template.ship.id);
        }
    }

    public void recordAttackerShip(Ship2 ship) {
        this.attackingShipIds.add(ship.id);
    }

    public void healHull(int amount) {
        health = Math.min(health + amount, maxHealth);
    }

    /**
     * Changing the hull replaces the cargo array, so any items held are dropped.
     */
    public void setHullType(ObjectType hullType) {
        this.hullType = hullType;
        resetItemSlots();
    }

    /**
     * A hull with no configured slots still gets one.
     */
    private void resetItemSlots() {
        int amount = GameConfig.getSlotCount(hullType);
        if (amount <= 0) {
            amount = 1;
        }
        items = new ModelBase[amount];
    }

    /**
     * Each filled slot becomes "slot:typeKey%".
     */
    public String serializeItems() {
        String str = "";
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                str += i + ":" + items[i].getTypeKey() + "%";
            }
        }
        return str;
    }

    /**
     * Returns null for a missing array or an index outside it.
     */
    public ModelBase getItem(int pos) {
        if (items == null || pos < 0 || pos >= items.length) {
            return null;
        }
        return items[pos];
    }

    public void removeItem(int pos) {
        if (items == null) {
            resetItemSlots();
        }
        items[pos] = null;
    }

    /**
     * Returns the lowest empty slot, or -1 when all are filled.
     */
    public int findFreeItemSlot() {
        if (items == null) {
            resetItemSlots();
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Positions at or beyond the slot count are ignored.
     */
    public void putItem(ModelBase item, int pos) {
        if (items == null) {
            resetItemSlots();
        }
        if (pos >= items.length) {
            return;
        }
        items[pos] = item;
    }

    /**
     * Picks a slot uniformly at random, so the result is null when that slot is empty.
     */
    public ModelBase getRandomItem() {
        if (items == null) {
            resetItemSlots();
        }
        return items[new Random().nextInt(items.length)];
    }

    /**
     * Detaches the system, recomputes power and stats, and refreshes the weapon order for weapons.
     * On success, it tells each player in the sector's enemies list about the change over TCP and
     * sends a removal.
     */
    public boolean removeSystem(ShipSystem2 system) {
        boolean success = detachSystem(system);
        updateMaxPower();
        recalcStats();
        if (system instanceof Context) {
            updateWeaponOrder();
        }
        if (success && sector != null) {
            for (int i = sector.entities.enemies.size() - 1; i >= 0; i--) {
                PlayerShip player = sector.entities.enemies.get(i);
                GameConfig.network.sendPlayerEventTcp(player, this, system);
                GameConfig.network.sendPlayerRemove(player, this);
            }
        }
        return success;
    }

    /**
     * Clears every cell pointing at the system; returns true only if the system was both on the
     * grid and in the list.
     */
    private boolean detachSystem(ShipSystem2 system) {
        boolean detached = false;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                if (cells[i][j].ship == system) {
                    cells[i][j].ship = null;
                    detached = true;
                }
            }
        }
        return systems.remove(system) && detached;
    }

    /**
     * Stowing requires an existing, undestroyed system at full hp, and a piloting station may go
     * only while at least one other remains. After removal, unless the system breaks on uninstall,
     * a new system of the same key goes into the first free cargo slot, or is dropped into the
     * sector when the hold is full.
     */
    public void stowSystem(String key) {
        ShipSystem2 system = findSystemByName(key);
        if (system == null || system.destroyed) {
            return;
        }
        /* Must be 100% repaired */
        if (system.hp < system.maxHp) {
            return;
        }
        /* Must have at least 2 piloting stations */
        if (system instanceof PilotingSystem2) {
            List<ShipSystem2> pilots = this.getSystemsOfType(SystemType.PILOTING);
            if (pilots.size() < 2) {
                return;
            }
        }

        boolean removed = this.removeSystem(system);
        if (removed && !system.breakOnUninstall) {
            int slot = this.findFreeItemSlot();
            if (slot >= 0) {
                ShipSystem2 cargoSystem = GameConfig.createSystem(system.key);
                this.putItem(cargoSystem, slot);
            } else if (this.sector != null) {
                ShipSystem2 cargoSystem = GameConfig.createSystem(system.key);
                this.sector.dropCargo(this, cargoSystem, null);
            }
        }
    }

    public void resetResources() {
        this.scrap = 0;
        this.missiles = 0;
        this.drones = 0;
    }

    public void addMissiles(int num) {
        this.missiles += num;
    }

    public void addDrones(int num) {
        this.drones += num;
    }

    /**
     * Ammo types other than missiles and drones are ignored.
     */
    public void addAmmo(DeployableType ammo, int count) {
        if (ammo == DeployableType.MISSILE) {
            this.missiles += count;
        } else if (ammo == DeployableType.DRONE) {
            this.drones += count;
        }
    }

    public void removeAmmo(DeployableType ammo, int count) {
        if (ammo == DeployableType.MISSILE) {
            this.missiles = Math.max(this.missiles - count, 0);
        } else if (ammo == DeployableType.DRONE) {
            this.drones = Math.max(this.drones - count, 0);
        }
    }

    public int getAmmo(DeployableType ammo) {
        if (ammo == DeployableType.MISSILE) {
            return this.missiles;
        } else if (ammo == DeployableType.DRONE) {
            return this.drones;
        }
        return 0;
    }

    /**
     * Base value plus the price field of every cargo system plus getPrice of every installed
     * system.
     */
    public int computeValue() {
        int value = baseValue;
        for (int i = items.length - 1; i >= 0; i--) {
            if (items[i] instanceof ShipSystem2) {
                value += ((ShipSystem2) items[i]).price;
            }
        }
        for (int i = systems.size() - 1; i >= 0; i--) {
            value += systems.get(i).getPrice();
        }
        return value;
    }

    /**
     * Marks non-permanent orders finished; they leave the list on the next update.
     */
    public void stopNonPermanentAis() {
        for (ConditionalOrder ai : ais) {
            if (!ai.permanent) {
                ai.finish();
            }
        }
    }

    /**
     * True when any order is a LevelLoaderBehaviour, finished or not.
     */
    public boolean hasMissionAi() {
        for (ConditionalOrder ai : ais) {
            if (ai instanceof LevelLoaderBehaviour) {
                return true;
            }
        }
        return false;
    }

    public Ship2() {
        this(new Vector2());
    }

    public ArrayList<ShipSystem2> getDestroyedSystems() {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (system.destroyed) {
                list.add(system);
            }
        }
        return list;
    }

    public ArrayList<ShipSystem2> getActiveSystemsOfType(SystemType type) {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 x = systems.get(i);
            if (x.category == type && !x.destroyed && !x.isDamaged()) {
                list.add(x);
            }
        }
        return list;
    }

    public ArrayList<ShipSystem2> getActiveSystemsNamed(String key) {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 system = systems.get(i);
            if (!system.key.equalsIgnoreCase(key)) {
                continue;
            }
            if (!system.destroyed && !system.isDamaged()) {
                list.add(system);
            }
        }
        return list;
    }

    /**
     * A null or empty type list matches every type; getActiveSystems relies on this to return all
     * working systems.
     */
    public ArrayList<ShipSystem2> getActiveSystemsOfTypes(List<SystemType> types) {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 x = systems.get(i);
            if (types == null || types.isEmpty() || types.contains(x.category)) {
                if (!x.destroyed && !x.isDamaged()) {
                    list.add(x);
                }
            }
        }
        return list;
    }

    public ArrayList<ShipSystem2> getSystemsOfTypes(List<SystemType> types) {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 x = systems.get(i);
            if (types == null || types.isEmpty() || types.contains(x.category)) {
                list.add(x);
            }
        }
        return list;
    }

    /**
     * Uses case-sensitive contains on the key, unlike the name lookups above; a null or empty list
     * returns all.
     */
    public ArrayList<ShipSystem2> getSystemsNamedIn(List<String> keys) {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 x = systems.get(i);
            if (keys == null || keys.isEmpty() || keys.contains(x.key)) {
                list.add(x);
            }
        }
        return list;
    }

    public ArrayList<ShipSystem2> getActiveSystems() {
        return this.getActiveSystemsOfTypes(new ArrayList<>());
    }

    public ArrayList<ShipSystem2> getRepairableSystems() {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < systems.size(); i++) {
            ShipSystem2 x = systems.get(i);
            if (x.isDamaged()) {
                list.add(x);
            }
        }
        return list;
    }

    public ShipSystem2 getRandomActiveSystem() {
        return pickRandom(this.getActiveSystems());
    }

    public ShipSystem2 getRandomSystem() {
        return pickRandom(systems);
    }

    public ShipSystem2 getRandomActiveOfType(SystemType type) {
        return pickRandom(this.getActiveSystemsOfType(type));
    }

    public ShipSystem2 getRandomOfType(SystemType type) {
        return pickRandom(this.getSystemsOfType(type));
    }

    public ShipSystem2 getRandomActiveOfTypes(ArrayList<SystemType> types) {
        return pickRandom(this.getActiveSystemsOfTypes(types));
    }

    /**
     * Returns null for a null or empty list, otherwise a uniformly chosen element.
     */
    public static ShipSystem2 pickRandom(List<ShipSystem2> list) {
        ShipSystem2 picked = null;
        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                picked = list.get(new Random().nextInt(list.size()));
            } else {
                picked = list.get(0);
            }
        }
        return picked;
    }

    /**
     * Cargo entries whose group is SHIP_SYSTEM are cast to ShipSystem2 before the type check.
     */
    public List<ShipSystem2> getItemSystemsOfType(SystemType type) {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }
            if (items[i].group == TargetKind.SHIP_SYSTEM) {
                ShipSystem2 system = (ShipSystem2) items[i];
                if (system.category == type) {
                    list.add(system);
                }
            }
        }
        return list;
    }

    public List<ShipSystem2> getItemSystemsNamed(String name) {
        ArrayList<ShipSystem2> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }
            if (items[i].group == TargetKind.SHIP_SYSTEM) {
                ShipSystem2 system = (ShipSystem2) items[i];
                if (system.key.equalsIgnoreCase(name)) {
                    list.add(system);
                }
            }
        }
        return list;
    }

    /**
     * With a full hold the item is dropped into the sector, or not kept at all when there is none.
     * Either way, players aboard receive a fresh snapshot.
     */
    public void addItem(ModelBase item) {
        int slot = findFreeItemSlot();
        if (slot < 0) {
            if (sector != null) {
                sector.dropCargo(this, item, null);
            }
        } else {
            this.putItem(item, slot);
        }
        if (sector != null) {
            for (Crewman2 e : sector.getEntitiesIn(this)) {
                if (e instanceof PlayerShip) {
                    PlayerShip player = (PlayerShip) e;
                    GameConfig.network.sendPlayerSnapshot(player, this);
                }
            }
        }
    }

    /**
     * Damages systems of the type in any condition.
     */
    public void damageSystemsOfType(SystemType type, int damage) {
        for (ShipSystem2 system : this.getSystemsOfType(type)) {
            system.takeDamage(damage);
        }
    }

    public void damageSystemsNamed(String name, int damage) {
        for (ShipSystem2 system : this.getSystemsNamed(name)) {
            system.takeDamage(damage);
        }
    }

    private boolean isIonized() {
        return ionTimer > 0;
    }

    public void resetIonTimer() {
        ionTimer = GameConfig.getIonDuration();
    }

    /**
     * Removes a percentage of each weapon's maxEnergy, multiplied before dividing and floored at
     * 0. Example: maxEnergy 7 at 25% removes 175 / 100 = 1.
     */
    public void drainWeaponCharge() {
        for (int i = systems.size() - 1; i >= 0; i--) {
            ShipSystem2 system = systems.get(i);
            if (system instanceof Context) {
                system.charge = Math.max(0, system.charge - system.maxEnergy * GameConfig.getWeaponDrainPercent() / 100);
            }
        }
    }

    /**
     * Zeroes every cell's boostTicks, which updateOxygenLevels uses to apply the boost drain.
     */
    public void clearCellBreaches() {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                cells[i][j].boostTicks = 0;
            }
        }
    }

    /**
     * Zeroes every cell's offlineTicks, which drive the offline drain and fire damage.
     */
    public void clearCellFires() {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                cells[i][j].offlineTicks = 0;
            }
        }
    }

    /**
     * Chooses uniformly among ship cells; null when there are none.
     */
    public Cell getRandomCell() {
        ArrayList<Cell> list = new ArrayList<>();
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = cells[i][j];
                if (cell.isShipCell()) {
                    list.add(cell);
                }
            }
        }
        Cell result = null;
        if (list.isEmpty()) {
            return null;
        } else if (list.size() > 1) {
            result = list.get(new Random().nextInt(list.size()));
        } else {
            result = list.get(0);
        }
        return result;
    }

    /**
     * Replaces the list with every ship-cell side that is an input and whose neighbouring cell in
     * the sector is space; the up side also requires the cell's up wall flag. Without a sector the
     * old list is kept.
     */
    public void findPendingDoorLinks() {
        if (sector == null) {
            return;
        }
        pendingLinks = new ArrayList<>();
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell current = cells[i][j];
                if (!current.isShipCell()) {
                    continue;
                }
                if (current.connectUp) {
                    if (current.inputUp) {
                        Cell nextCell = sector.getNeighbor(current, Direction2.UP);
                        if (nextCell != null && nextCell.isSpace()) {
                            pendingLinks.add(new BoundEntity(current, Direction2.UP));
                        }
                    }
                }
                if (current.inputDown) {
                    if (current.inputDown) {
                        Cell nextCell = sector.getNeighbor(current, Direction2.DOWN);
                        if (nextCell != null && nextCell.isSpace()) {
                            pendingLinks.add(new BoundEntity(current, Direction2.DOWN));
                        }
                    }
                }
                if (current.inputLeft) {
                    if (current.inputLeft) {
                        Cell nextCell = sector.getNeighbor(current, Direction2.LEFT);
                        if (nextCell != null && nextCell.isSpace()) {
                            pendingLinks.add(new BoundEntity(current, Direction2.LEFT));
                        }
                    }
                }
                if (current.inputRight) {
                    if (current.inputRight) {
                        Cell nextCell = sector.getNeighbor(current, Direction2.RIGHT);
                        if (nextCell != null && nextCell.isSpace()) {
                            pendingLinks.add(new BoundEntity(current, Direction2.RIGHT));
                        }
                    }
                }
            }

        }
    }

    /**
     * Re-adding the same cell and side replaces its counter, which starts it over.
     */
    public void addPendingLink(Cell origin, Direction2 direction) {
        String key = origin.shipIndex + "_" + origin.cellIndex + "_" + direction.index;
        CountedEntity entry = new CountedEntity(origin, direction);
        pendingCellActions.put(key, entry);
    }

    /**
     * Also checks the neighbour's opposite side, so an action started from either side of an edge
     * counts. Needs a sector whenever the first key is absent.
     */
    public boolean hasPendingLink(Cell cell, Direction2 direction) {
        String key = cell.shipIndex + "_" + cell.cellIndex + "_" + direction.index;
        if (pendingCellActions.containsKey(key)) {
            return true;
        }
        Cell secondaryCell = sector.getNeighbor(cell, direction);
        Direction2 opposite = GameConfig.opposite(direction);
        if (secondaryCell == null || opposite == null) {
            return false;
        }
        String key2 = secondaryCell.shipIndex + "_" + secondaryCell.cellIndex + "_" + opposite.index;
        return pendingCellActions.containsKey(key2);
    }

    public void raiseHackAlert(Crewman2 passive) {
        if (hackAlert) {
            raiseAlert(passive);
        }
    }

    public void raiseBoardingAlert(Crewman2 passive) {
        if (boardingAlert) {
            raiseAlert(passive);
        }
    }

    /**
     * Every ship tagged with the offender's crew name is recorded as an attacker, and everyone
     * aboard targets the offender's id.
     */
    public void raiseAlert(Crewman2 passive) {
        if (sector == null || passive == null) {
            return;
        }
        for (Ship2 ship : sector.getShipsByTag(passive.crewName)) {
            this.attackingShipIds.add(ship.id);
        }
        for (Crewman2 crewman : sector.getEntitiesOnShip(this)) {
            crewman.addTarget(passive.id);
        }
    }

    public void addExploredPoint(final Point p) {
        exploredPoints.add(p);
    }

    public void removeExploredPoint(final Point p) {
        exploredPoints.remove(p);
    }

    /**
     * Example: with 11 points stored, the oldest is removed before adding, keeping the trail at
     * 11.
     */
    public void addTravelPoint(final Point p) {
        if (travelTrail.size() > TRAIL_LENGTH) {
            travelTrail.remove(0);
        }
        travelTrail.add(p);
    }

    /**
     * Removes a fraction of the current amount and truncates. Example: 10 at ratio 0.25 becomes 7.
     * A ratio above 1 floors at 0. The three drains below work alike.
     */
    public void drainStoredEnergy(double ratio) {
        this.storedEnergy = (int) Math.max(0, storedEnergy - storedEnergy * ratio);
    }

    public void drainEngineEnergy(double ratio) {
        this.engineEnergy = (int) Math.max(0, engineEnergy - engineEnergy * ratio);
    }

    public void drainHdEnergy(double ratio) {
        this.hdEnergy = (int) Math.max(0, hdEnergy - hdEnergy * ratio);
    }

    public void drainCloakEnergy(double ratio) {
        this.cloakEnergy = (int) Math.max(0, cloakEnergy - cloakEnergy * ratio);
    }

    /**
     * For each system that changed, or every system when all is set, each player with a reachable
     * wall is sent its flag.
     */
    public void applyCrewEffects(List<PlayerShip> players, boolean all) {
        for (int l = 0; l < systems.size(); l++) {
            ShipSystem2 system = systems.get(l);
            if (all || system.hasChanged()) {
                for (int i = 0; i < players.size(); i++) {
                    PlayerShip player = players.get(i);
                    if (!player.isWallReachable()) {
                        continue;
                    }
                    GameConfig.network.sendPlayerEventFlag(player, this, system, all);
                }
            }
        }
    }

    /**
     * Goes through getItem and putItem, so out-of-range positions read as null and are not
     * written.
     */
    public void swapItems(int a, int b) {
        ModelBase x = getItem(a);
        ModelBase y = getItem(b);
        putItem(x, b);
        putItem(y, a);
    }

    /**
     * Names no longer matching a system are removed, and weapons not yet listed are appended.
     * Example: "A;B;" after B is removed and C added becomes "A;C;".
     */
    public void updateWeaponOrder() {
        ArrayList<Context> weapons = getWeapons();
        Set<String> ex = new HashSet<>();
        if (!weaponOrder.isEmpty()) {
            ex.addAll(Arrays.asList(weaponOrder.split(";")));
            for (String d : ex) {
                /* Remove leftover references to no longer existing weapons */
                ShipSystem2 existing = findSystemByName(d);
                if (existing == null) {
                    weaponOrder = weaponOrder.replace(d + ";", "");
                }
            }
        }
        for (Context w : weapons) {
            if (!ex.contains(w.name)) {
                weaponOrder += w.name + ";";
            }
        }
    }

    /**
     * Swaps through a placeholder. Example: "A;B;" becomes "TEMP;B;", then "TEMP;A;", then "B;A;".
     */
    public void swapWeaponPositions(String nameA, String nameB) {
        weaponOrder = weaponOrder.replace(nameA, "TEMP");
        weaponOrder = weaponOrder.replace(nameB, nameA);
        weaponOrder = weaponOrder.replace("TEMP", nameB);
    }

    /**
     * Cloaks only with a working cloak system and a full cloak store.
     */
    public void activateCloak() {
        if (canCloak()) {
            cloaked = true;
            fireEvent(CLOAK_EVENT, cloaked, false);
        }
    }

    public void deactivateCloak() {
        cloaked = false;
        fireEvent(CLOAK_EVENT, cloaked, false);
    }

    private boolean canCloak() {
        return hasCloakingSystem() && hasFullCloakEnergy();
    }

    private boolean hasFullCloakEnergy() {
        return maxCloakEnergy > 0 && cloakEnergy >= maxCloakEnergy;
    }

    /**
     * While cloaked, cloakDrain is removed each tick and the cloak switches off at 0 or below.
     * Uncloaked with cloak capacity but no allocation, the store loses up to 2 per tick: 5 becomes
     * 3, then 1, then 0.
     */
    private void updateCloak() {
        if (cloaked) {
            if (cloakEnergy > 0) {
                this.cloakEnergy -= cloakDrain;
            }
            if (cloakEnergy <= 0) {
                deactivateCloak();
            }
        } else {
            /* Unpowered cloak slowly loses its stored energy */
            if (cloakEnergy > 0 && maxCloakPower > 0 && cloakPower < 1) {
                this.cloakEnergy -= Math.min(cloakEnergy, 2);
            }
        }
    }

    public int getEnginePowerValue() {
        return enginePower * GameConfig.getEnginePowerScale();
    }

    /**
     * Scans row by row with each unclaimed ship cell as a top-left corner. A neighbour joins when
     * no wall separates them: right for a "2:1" room, down for "1:2", and right, down and diagonal
     * for "2:2", which takes priority. Only the top-left point is recorded, and the joined cells
     * are claimed so they do not start rooms of their own. Single cells are not recorded. Example:
     * an open 2 by 2 block at columns 0 to 1 and rows 0 to 1 yields "2:2" holding (0, 0).
     */
    public void computeRoomLayouts() {
        roomGroups = new HashMap<>();
        String rightKey = "2:1";
        String downKey = "1:2";
        String rightDownKey = "2:2";
        Set<String> found = new HashSet<>();
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell point = cells[i][j]; //Ignore blocked cells
                String key = point.gridX + ":" + point.gridY;
                if (!point.isShipCell() || found.contains(key)) {
                    continue;
                }
                Cell diagCell = null;
                Cell downCell = null;
                Cell rightCell = null;
                found.add(key);
                /*
                 * Detect Right rooms
                 */
                if (!point.isConnector(Direction2.RIGHT)) {
                    rightCell = getCell(j + 1, i);
                    if (rightCell != null && !(rightCell.isShipCell()
                            && !(rightCell.isConnector(Direction2.LEFT)))) {
                        rightCell = null;
                    }
                }
                /*
                 * Detect down rooms 1 2
                 */
                if (!point.isConnector(Direction2.DOWN)) {
                    downCell = getCell(j, i + 1);
                    if (downCell != null && !(downCell.isShipCell()
                            && !(downCell.isConnector(Direction2.UP)))) {
                        downCell = null;
                    }
                }
                /*
                 * Detect Right Down rooms 22
                 */
                if (rightCell != null && downCell != null
                        && !downCell.isConnector(Direction2.RIGHT)
                        && !rightCell.isConnector(Direction2.DOWN)) {
                    diagCell = getCell(j + 1, i + 1);

                    if (diagCell != null && !(diagCell.isShipCell() && !(
                            diagCell.isConnector(Direction2.UP) || diagCell.isConnector(Direction2.LEFT)))) {
                        diagCell = null;
                    }
                }
                if (diagCell != null) {
                    addPointToGroup(rightDownKey, new Point(point.gridX, point.gridY));
                    found.add(downCell.gridX + ":" + downCell.gridY);
                    found.add(rightCell.gridX + ":" + rightCell.gridY);
                    found.add(diagCell.gridX + ":" + diagCell.gridY);
                } else if (rightCell != null) {
                    addPointToGroup(rightKey, new Point(point.gridX, point.gridY));
                    found.add(rightCell.gridX + ":" + rightCell.gridY);
                } else if (downCell != null) {
                    addPointToGroup(downKey, new Point(point.gridX, point.gridY));
                    found.add(downCell.gridX + ":" + downCell.gridY);
                }
            }
        }
    }

    /**
     * Creates the group on first use and stores the set back under its key.
     */
    private void addPointToGroup(String key, Point p) {
        Set<Point> points = roomGroups.get(key);
        if (points == null) {
            points = new HashSet<>();
        }
        points.add(p);
        roomGroups.put(key, points);
    }

    /**
     * Keeps only rooms whose top-left cell has no system on it and drops sizes with no free room
     * left; only that corner cell is checked.
     */
    public HashMap<String, List<Point>> getGroupedPoints() {
        HashMap<String, List<Point>> newMap = new HashMap<>();
        for (Map.Entry<String, Set<Point>> e : roomGroups.entrySet()) {
            Set<Point> free = new HashSet<>();
            for (Point p : e.getValue()) {
                Cell cell = getCell(p.x, p.y);
                if (cell != null && cell.ship == null) {
                    free.add(p);
                }
            }
            if (!free.isEmpty()) {
                newMap.put(e.getKey(), new ArrayList<>(free));
            }
        }
        return newMap;
    }

    /**
     * Returns an empty list when the ship has no sector.
     */
    public List<Crewman2> getEntitiesAboard(Ship2 ship) {
        List<Crewman2> list = new ArrayList<>();
        if (this.sector != null) {
            list = this.sector.getEntitiesIn(this);
        }
        return list;
    }

    /**
     * The text before "CONDITIONS=" holds, after its first "=", the order type and its parameters
     * separated by ";". The rest holds conditions separated by "&&&", each with its type and
     * parameters separated by ";". A condition with no parameters is not added.
     */
    public void loadSystemWithConditions(String str) {
        String[] parts = str.split("CONDITIONS=");
        String orderInfo = parts[0];
        String[] orderParams = orderInfo.substring(orderInfo.indexOf("=") + 1).split(";");
        ConditionalOrder order = GameConfig.createAi(GameConfig.parseAiType(orderParams[0]));
        if (order != null) {
            if (orderParams.length > 1) {
                order.parseParams(orderParams);
            }
        }
        if (parts.length > 1) {
            String[] conditionInfo = parts[1].split("&&&");
            for (String cInfo : conditionInfo) {
                String[] condParams = cInfo.split(";");
                Check condition = GameConfig.createCheck(GameConfig.parseConditionType(condParams[0]));
                if (condition != null) {
                    if (condParams.length > 1) {
                        condition.setProperties(condParams);
                        order.addCondition(condition);
                    }
                }
            }
        }
        this.addAi(order);
    }

    /**
     * Sends the full cell description rather than only the changed cells.
     */
    public void refreshLayoutString() {
        this.layoutDescription = serializeCells(true);
        this.fireEvent(DESCRIPTION_EVENT, layoutDescription, false);
    }

    /**
     * Each stat is sent only when it differs from its last sent value. Stats gated on simulation
     * or flow keep their old last* value while the gate is off, so the change goes out once it
     * opens. Jump and teleport timers are sent in whole seconds: 45 ticks at 20 per second send 2.
     */
    public void fireChangeEvents() {

        if (lastHealth != health) {
            lastHealth = health;
            fireEvent(HEALTH_EVENT, health, false);
        }
        if (lastMaxShields != maxShields) {
            lastMaxShields = maxShields;
            fireEvent(MAX_SHIELDS_EVENT, maxShields, false);
        }
        if (lastShields != shields) {
            lastShields = shields;
            fireEvent(SHIELDS_EVENT, shields, false);
        }
        if (lastOxygen != oxygen) {
            if (GameConfig.isFlowEnabled() && GameConfig.isSimulationEnabled()) {
                lastOxygen = oxygen;
                fireEvent(OXYGEN_EVENT, oxygen, false);
            }
        }
        if (lastPowerCapacity != powerCapacity) {
            lastPowerCapacity = powerCapacity;
            fireEvent(POWER_CAPACITY_EVENT, powerCapacity, true);
        }
        if (lastStoredEnergy != storedEnergy) {
            if (GameConfig.isSimulationEnabled()) {
                lastStoredEnergy = storedEnergy;
                fireEvent(STORED_ENERGY_EVENT, storedEnergy, true);
            }
        }
        if (lastMaxStoredEnergy != maxStoredEnergy) {
            lastMaxStoredEnergy = maxStoredEnergy;
            fireEvent(MAX_STORED_ENERGY_EVENT, maxStoredEnergy, true);
        }
        if (lastMaxEnginePower != maxEnginePower) {
            lastMaxEnginePower = maxEnginePower;
            fireEvent(ENGINES_EVENT, maxEnginePower, true);
        }
        if (lastEnginePower != enginePower) {
            lastEnginePower = enginePower;
            fireEvent(ENGINE_POWER_EVENT, enginePower, true);
        }
        if (lastEngineEnergy != engineEnergy) {
            if (GameConfig.isSimulationEnabled()) {
                lastEngineEnergy = engineEnergy;
                fireEvent(ENGINE_ENERGY_EVENT, engineEnergy, true);
            }
        }
        if (lastMaxHdEnergy != maxHdEnergy) {
            lastMaxHdEnergy = maxHdEnergy;
            fireEvent(HD_MAX_ENERGY_EVENT, maxHdEnergy, true);
        }
        if (lastHdEnergy != hdEnergy) {
            if (GameConfig.isSimulationEnabled()) {
                lastHdEnergy = hdEnergy;
                fireEvent(HD_ENERGY_EVENT, hdEnergy, true);
            }
        }
        if (lastMaxHdPower != maxHdPower) {
            lastMaxHdPower = maxHdPower;
            fireEvent(HD_MAX_POWER_EVENT, maxHdPower, true);
        }
        if (lastHdPower != hdPower) {
            lastHdPower = hdPower;
            fireEvent(HD_POWER_EVENT, hdPower, true);
        }
        if (lastMaxCloakEnergy != maxCloakEnergy) {
            lastMaxCloakEnergy = maxCloakEnergy;
            fireEvent(CLOAK_MAX_ENERGY_EVENT, maxCloakEnergy, true);
        }
        if (lastCloakEnergy != cloakEnergy) {
            if (GameConfig.isSimulationEnabled()) {
                lastCloakEnergy = cloakEnergy;
                fireEvent(CLOAK_ENERGY_EVENT, cloakEnergy, true);
            }
        }
        if (lastMaxCloakPower != maxCloakPower) {
            lastMaxCloakPower = maxCloakPower;
            fireEvent(CLOAK_MAX_POWER_EVENT, maxCloakPower, true);
        }
        if (lastCloakPower != cloakPower) {
            lastCloakPower = cloakPower;
            fireEvent(CLOAK_POWER_EVENT, cloakPower, true);
        }
        if (lastExplosionTimer != explosionTimer) {
            lastExplosionTimer = explosionTimer;
            fireEvent(EXPLOSION_TIMER_EVENT, explosionTimer, false);
        }
        if (lastDoorLevel != doorLevel) {
            lastDoorLevel = doorLevel;
            fireEvent(DOOR_LEVEL_EVENT, doorLevel, false);
        }
        if (lastMissiles != missiles) {
            lastMissiles = missiles;
            fireEvent(MISSILES_EVENT, missiles, false);
        }
        if (lastDrones != drones) {
            lastDrones = drones;
            fireEvent(DRONES_EVENT, drones, false);
        }
        if (lastJumpCharge != teleportTimer) {
            lastJumpCharge = teleportTimer;
            fireEvent(JUMP_CHARGE_EVENT, teleportTimer / GameConfig.ticksPerSecond, false);
        }
        if (lastJumpPrep != jumpTimer) {
            lastJumpPrep = jumpTimer;
            fireEvent(JUMP_PREP_EVENT, jumpTimer / GameConfig.ticksPerSecond, false);
        }
        if (lastScrap != scrap) {
            lastScrap = scrap;
            fireEvent(SCRAP_EVENT, scrap, false);
        }
        if (lastPowerDemand != powerDemand) {
            lastPowerDemand = powerDemand;
            fireEvent(POWER_DEMAND_EVENT, powerDemand, true);
        }
        if (lastReactorPower != reactorPower) {
            lastReactorPower = reactorPower;
            fireEvent(REACTOR_POWER_EVENT, reactorPower, true);
        }

        // A shade counts as changed when exactly one of the pair is null, or when both are set and
        // differ; the new value, possibly null, is sent.
        if (((shadeShip == null || lastShadeShip == null) && (lastShadeShip != shadeShip))
                || (shadeShip != null && lastShadeShip != null && !lastShadeShip.equals(shadeShip))) {
            lastShadeShip = shadeShip;
            fireEvent(SHADE_SHIP_EVENT, lastShadeShip, false);
        }
        if (((shadeShields == null || lastShadeShields == null) && (lastShadeShields != shadeShields))
                || (shadeShields != null && lastShadeShields != null && !lastShadeShields.equals(shadeShields))) {
            lastShadeShields = shadeShields;
            fireEvent(SHADE_SHIELDS_EVENT, lastShadeShields, false);
        }

    }

    /**
     * Sends to every player in the sector; the two shade codes go as typed strings and all others
     * as plain values.
     */
    public void fireEvent(int eCode, Object data, boolean systemDependent) {
        if (sector == null) {
            return;
        }
        for (PlayerShip player : sector.getPlayers()) {
            if (eCode == SHADE_SHIP_EVENT || eCode == SHADE_SHIELDS_EVENT) {
                GameConfig.network.sendTypedValue(player, 1, id, eCode,
                        data, false, ValueType.STRING);
            } else {
                GameConfig.network.sendValue(player, 1, id, eCode, data);
            }
        }
    }

    public void setSafeZone(boolean b) {
        this.safeZone = b;
    }

    public void setNoSectorEvents(boolean b) {
        this.noSectorEvents = b;
    }

    public boolean isNoSectorEvents() {
        return noSectorEvents;
    }

    /**
     * The event is sent before the field changes and only when the value differs; the other free*
     * setters follow the same pattern.
     */
    public void setFreeDoors(boolean b) {
        if (freeDoors != b) {
            fireEvent(FREE_DOORS_EVENT, b, true);
        }
        freeDoors = b;
    }

    public void setFreeO2(boolean b) {
        if (freeO2 != b) {
            fireEvent(FREE_O2_EVENT, b, true);
        }
        freeO2 = b;
    }

    public void setFreeMed(boolean b) {
        if (freeMed != b) {
            fireEvent(FREE_MED_EVENT, b, true);
        }
        freeMed = b;
    }

    public void setFreeSensors(boolean b) {
        if (freeSensors != b) {
            fireEvent(FREE_SENSORS_EVENT, b, false);
        }
        freeSensors = b;
    }

    public void setHackAlert(boolean b) {
        hackAlert = b;
    }

    public void setBoardingAlert(boolean b) {
        boardingAlert = b;
    }

    /**
     * Caps at the maximum with no lower bound; engine energy is capped by powerCapacity instead.
     */
    public void addHdEnergy(int a) {
        hdEnergy = Math.min(maxHdEnergy, hdEnergy + a);
    }

    public void addEngineEnergy(int a) {
        engineEnergy = Math.min(powerCapacity, engineEnergy + a);
    }

    public void addCloakEnergy(int a) {
        cloakEnergy = Math.min(maxCloakEnergy, cloakEnergy + a);
    }

    /**
     * That exact string is stored as null, which the rest of this class treats as no ship shade.
     */
    public void setShadeShip(String shade) {
        shadeShip = "100:100:100".equals(shade) ? null : shade;
    }

    public void setShadeShields(String shadeShields) {
        this.shadeShields = shadeShields;
    }

    /**
     * The name event goes out only on a change other than letter case, but the new name is always
     * stored.
     */
    public void setName(String name) {
        if (!shipName.equalsIgnoreCase(name)) {
            fireEvent(NAME_EVENT, name, false);
        }
        this.shipName = name;
    }

    /**
     * Each name followed by ";", in the set's iteration order.
     */
    public String getCrewString() {
        String txt = "";
        String[] list = crewNames.toArray(new String[crewNames.size()]);
        for (int i = 0; i < list.length; i++) {
            txt += list[i] + ";";
        }
        return txt;
    }

    private void updateIonFlag() {
        boolean v = isIonized();
        if (ionized != v) {
            ionized = v;
            fireEvent(SYSTEM_DISABLED_EVENT, ionized, false);
        }
    }

    /**
     * When the trail is still empty, initTravelPoints reads the new sector's coordinates, so the
     * sector must be non-null then.
     */
    public void setSector(Sector3 sector) {
        this.sector = sector;
        initTravelPoints();
    }

    private void initTravelPoints() {
        if (travelTrail.isEmpty()) {
            this.addTravelPoint(new Point(sector.sectorX, sector.sectorY));
        }
    }

    public boolean hasHazardImmunity(HazardType2 hType) {
        return hazardImmunities.contains(hType);
    }

    /**
     * valueOf needs the exact constant name and throws IllegalArgumentException for anything else.
     */
    public void addHazardImmunity(String value) {
        HazardType2 hazard = HazardType2.valueOf(value);
        if (hazard != null) {
            hazardImmunities.add(hazard);
        }
    }

    public void removeHazardImmunity(String value) {
        HazardType2 hazard = HazardType2.valueOf(value);
        if (hazard != null) {
            hazardImmunities.remove(hazard);
        }
    }

}
