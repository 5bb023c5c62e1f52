/*
 * Simulates one crew member on a tile grid where each tile is 48 units and rows are counted from
 * the top while y grows upward. Each update() tick advances the death countdown, refreshes the
 * current tile, applies room effects and oxygen use, and moves the crewman with per-tile
 * collision. It then repairs or fights fire when standing still, runs dialogue and AI, and sends
 * changed values to the players on the map. The AI picks at most one action per tick, in order: a
 * pending target, a wall target, then a repair target. Each action becomes a job object from the
 * job controller, added to the map's entities. update() reads stats and jobController, so setStats
 * (or assignJob plus stats) must run first.
 */
package ship;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.BoundEntity;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelManager;
import tk.renvivex.spaceteamserver.SectorInfo;
import tk.renvivex.spaceteamserver.Vector2;

/**
 * A crew member entity that walks between tiles, runs AI tasks and syncs its state to the players.
 */
public abstract class Crewman2 extends GameObject {

    // Property keys sent to clients, grouped by the type of the value.
    protected static final int INT_STATE = 1;
    protected static final int INT_DIRECTION = 2;
    protected static final int INT_HIT_POINTS = 3;
    protected static final int INT_OXYGEN = 4;
    protected static final int INT_PROPERTY_5 = 5;
    protected static final int INT_PROPERTY_6 = 6;
    protected static final int INT_PROPERTY_7 = 7;
    /**
     * String and boolean keys start again at 1, so their numbers overlap the int keys above.
     */
    protected static final int STRING_POSITION = 1;
    protected static final int STRING_PROPERTY_2 = 2;
    protected static final int BOOL_PROPERTY_1 = 1;
    protected static final int BOOL_HAS_DIALOGUE = 2;
    protected static final int BOOL_HAS_DIALOGUE_ALT = 3;
    protected static final int BOOL_AI_ENABLED = 4;
    protected static final int BOOL_PROPERTY_5 = 5;
    protected static final int BOOL_PROPERTY_6 = 6;
    protected static final int BOOL_PROPERTY_7 = 7;
    protected static final int BOOL_PROPERTY_8 = 8;
    protected static final int BOOL_PROPERTY_9 = 9;

    /**
     * Last state index sent to clients. Starting at -1 makes the first syncToClients send the real
     * state, unless that index is also -1.
     */
    protected int syncedState = -1;

    protected int syncedFacing = -1;

    protected int syncedAmmo = -1;

    /**
     * Last hit points and oxygen percentage sent. Starting at -1 forces a first send whenever the
     * real value differs.
     */
    protected int syncedHitPoints = -1;

    protected int syncedOxygen = -1;

    /**
     * These start false, so a crewman with no dialogue, no remote dialogue and AI off sends none
     * of these flags on its first sync.
     */
    protected boolean syncedHasDialogue;
    protected boolean syncedHasDialogueAlt;
    protected boolean syncedAiEnabled;
    /**
     * Position recorded by updateLastPosition or sendPositionSync. hasMoved compares against it,
     * and nothing else in update changes it.
     */
    protected final Vector2 lastPosition = new Vector2();

    protected boolean syncedFlag;

    protected boolean fightQueued;

    protected int syncedTool = -1;

    protected int syncedTarget = -1;

    protected int syncedDialogueIndex = -1;

    protected int syncedTaskId = -1;

    public boolean isSelected;
    public boolean isHighlighted;
    public boolean isBusy;
    public boolean isLocked;

    /**
     * Movement intents held across ticks until cleared. update applies every set flag each tick in
     * the order up, down, left, right, so with two flags set both moves happen and the direction
     * ends on the last one applied.
     */
    public boolean movingUp;
    public boolean movingDown;
    public boolean movingLeft;
    public boolean movingRight;

    /**
     * The walking speed.
     */
    public double speed;

    /**
     * The internal state.
     */
    public MobState state = MobState.IDDLE;

    /**
     * The hitpoints of this entity. If <= 0, then the entity starts dying.
     */
    public int hitPoints;

    public int taskPriority = 0;

    public int currentPriority = taskPriority;


    /**
     * Race values used for maxima, damage, repair and power. Null until setStats, and update
     * dereferences it.
     */
    protected Race stats;

    public String crewName;

    protected ModelManager server;

    /**
     * The location of the entity.
     */
    public Sector3 map;

    /**
     * The current tile we're on.
     */
    public Cell currentTile;

    /**
     * The oxygen reserve.
     */
    public int oxygen;


    /**
     * Ticks spent in DYING before die() is called. From 20 the countdown runs 20 ticks down to 0,
     * and die() fires on the next tick. reset2 restores it to 20.
     */
    protected int deathTimer = 20;

    /**
     * The spawn station. Not saved if null.
     */
    public SectorInfo spawnStation;

    /**
     * The spawn ship. Not saved if null.
     */
    public SectorInfo spawnShip;

    /**
     * The money this entity carries.
     */
    public int money;

    /**
     * The tool we're carrying; it moves along with us.
     */
    public Player2 equippedTool;

    /**
     * The ai tasks of this entity.
     */
    public ArrayList<AiRule> tasks = new ArrayList<AiRule>();

    /**
     * A non-blank value means the crewman is in dialogue. playDialogue is then called each tick
     * while the game runs with dialogues on, and updateTasks does nothing.
     */
    public String pendingDialogue;

    /**
     * Only the presence of these two objects is synced as a flag, and only their names are saved.
     */
    public Dialogue dialogue;

    public Dialogue remoteDialogue;

    /**
     * When false, runAi only ticks the job cooldown and looks for no targets.
     */
    public boolean aiEnabled;

    /**
     * Names or ids the AI may act on. Duplicates are dropped by the set, and runAi removes entries
     * matching this crewman's own id or crew name.
     */
    public Set<String> pendingTargets = new HashSet<String>();

    /**
     * The weapon used by the crewman to do jobs, such as firing bullets.
     */
    public WeaponDefinition jobController;

    /**
     * Cell and side of the wall to fight fire at. setFireTarget sets or toggles it, and runAi
     * clears it once checkAgainstWorld returns true.
     */
    public BoundEntity wallTarget;

    /**
     * System to repair. runAi clears it once its hp is 0 or below.
     */
    public ShipSystem2 repairTarget;

    /**
     * The current task this AI is executing.
     */
    public AiRule activeTask;

    /**
     * Channel number passed with every synced value. Subclasses can change it.
     */
    protected int syncChannel = 2;

    /**
     * A non-null id is trimmed before use. Speed is 2.4 units per tick and the size is 24 by 24.
     * stats and jobController stay unset here.
     */
    public Crewman2(ModelManager server, Sector3 map, String id) {
        if (id != null) {
            this.id = id.trim();
        }
        this.server = server;
        this.map = map;
        speed = 2.4f;
        initSize();
    }

    /**
     * The stats we have.
     */
    public Race getStats() {
        return stats;
    }

    /**
     * Sets the stats for this mob and assigns a job if it has none.
     */
    public void setStats(Race stats) {
        // Resets hit points and oxygen to the race maxima. It takes the race's weapon as job only
        // when no job exists yet, so an earlier assignJob survives.
        this.stats = stats;
        this.hitPoints = this.stats.health;
        this.oxygen = this.stats.oxygen;
        if (this.jobController == null) {
            this.assignJob(this.stats.weapon);
        }
    }

    public void assignJob(String jobName) {
        // Takes a copy of the server's job model for this name and makes this crewman its owner.
        // An unknown name fails here if getMobWeaponModel returns null.
        this.jobController = server.getMobWeaponModel(jobName).copy();
        this.jobController.owner = this;
    }

    public void initSize() {
        this.width = 24;
        this.height = 24;
    }

    @Override
    public void update() {
        // Death state runs first. A crewman whose hit points just reached 0 becomes DYING now and
        // skips the whole active block below this same tick.
        this.updateDeathState();
        if (!this.isInactive()) {
            this.updateCurrentTile();
            this.applyRoomEffects();
            // Oxygen is used only while the game is running. Room effects above still heal or
            // refill at any time, though fire damage from them also needs the game running.
            if (GameConfig.isRunning()) {
                this.consumeOxygen();
            }

            double speed = this.speed;
            // Start position is kept so an equipped tool can be moved by the same delta afterward.
            Vector2 startPosition = this.position.copy();

            // Walking wins over work. REPAIRING and FIGHTING_FIRE only act on ticks with no
            // movement flag set.
            if (this.isMoving()) {
                this.state = MobState.WALKING;
                if (this.movingUp) {
                    this.direction = Direction2.UP;
                    this.moveUp(speed);
                }
                if (this.movingDown) {
                    this.direction = Direction2.DOWN;
                    this.moveDown(speed);
                }
                if (this.movingLeft) {
                    this.direction = Direction2.LEFT;
                    this.moveLeft(speed);
                }
                if (this.movingRight) {
                    this.direction = Direction2.RIGHT;
                    this.moveRight(speed);
                }
                // The tool follows by the actual displacement after collisions. Example: start
                // (100,100), end (102.4,100), so the tool moves +2.4 on x.
                if (this.equippedTool != null) {
                    Vector2 delta = this.position.copy().subtract(startPosition);
                    this.equippedTool.position.add(delta);
                }

            } else if (this.state == MobState.REPAIRING) {
                this.repairStep();
            } else if (this.state == MobState.FIGHTING_FIRE) {
                this.fightFire();
            }
            // Every active tick on a tile, the race's power generation is added to the room
            // owner's energy. Its oxygen drain is taken from the tile, whether moving or not.
            if (this.currentTile != null) {
                if (this.currentTile.getOwner() != null && this.stats.powerGeneration != 0) {
                    this.currentTile.getOwner().addStoredEnergy(this.stats.powerGeneration);
                }
                if (this.stats.oxygenDrain != 0) {
                    this.currentTile.drainEnergy(this.stats.oxygenDrain);
                }
            }
        }

        // Dialogue, AI and sync run outside the active block, so they still run for dying and dead
        // crewmen.
        if (this.hasDialogue()) {
            if (GameConfig.isRunning() && GameConfig.dialoguesEnabled()) {
                this.playDialogue();
            }
        }
        this.runAi();
        this.syncToClients();
    }

    private boolean tryMove(Direction2 direction) {
        return this.tryMove(direction, false);
    }

    /**
     * Opens a door in the given direction if one is there. On a ship cell the door is on the
     * current cell's side facing that direction. Off ship, outside hyperspace, it is on the
     * neighbor's opposite side; moving RIGHT checks the neighbor's LEFT side. It returns false
     * only with no tile or no map, or when moveIntoTile refuses. No door means true.
     */
    public boolean tryMove(Direction2 direction, boolean force) {
        Cell currentCell = this.currentTile;
        if (currentCell != null && this.map != null) {
            Cell targetCell = null;
            Direction2 connectorDirection = null;
            boolean canEnter = false;
            if (currentCell.isShipCell()) {
                if (currentCell.isConnector(direction) && currentCell.isInput(direction) && !currentCell.isOpenFrom(direction)) {
                    canEnter = true;
                    targetCell = currentCell;
                    connectorDirection = direction;
                }
            } else if (!(this.map instanceof HyperspaceLevel)) {
                Cell n = this.map.getNeighbor(currentCell, direction);
                if (n != null) {
                    Direction2 fd = GameConfig.opposite(direction);
                    if (n.isConnector(fd) && n.isInput(fd) && !n.isOpenFrom(fd)) {
                        canEnter = true;
                        targetCell = n;
                        connectorDirection = fd;
                    }
                }
            }
            if (canEnter) {
                return this.moveIntoTile(targetCell, connectorDirection, force);
            }
            return true;
        }
        return false;
    }

    /**
     * A room that has door control and no free doors refuses crew it does not allow. With force,
     * the locked door becomes the wall target instead and true is returned. Because setFireTarget
     * clears a matching target, forcing the same door twice in a row turns the target off again.
     * Otherwise GameConfig.openDoor handles the door.
     */
    protected boolean moveIntoTile(Cell targetCell, Direction2 connectorDirection, boolean force) {
        if (targetCell != null && connectorDirection != null) {
            if (targetCell.getOwner() != null) {
                if (!targetCell.getOwner().freeDoors && targetCell.getOwner().hasDoorControl) {
                    if (!targetCell.getOwner().isCrewAllowed(this.crewName)) {
                        if (force) {
                            this.setFireTarget(targetCell.gridX, targetCell.gridY, connectorDirection);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
            GameConfig.openDoor(this, this.map, targetCell, connectorDirection);
            return true;
        }
        return false;
    }

    private void runAi() {
        // The cooldown ticks on every call, even with AI off, in a safe zone, or while dying.
        this.jobController.tickCooldown();
        if (!this.aiEnabled) {
            return;
        }
        if (this.currentTile != null && this.currentTile.getOwner() != null && this.currentTile.getOwner().safeZone) {
            return;
        }
        // jobController.range is in tiles of 48 units and is checked per axis as a square box.
        // Example: range 3 gives 144, so a target 100 away on x and 140 on y is in range.
        double range = 48 * this.jobController.range;
        // Only an IDDLE crewman with a ready job acts. DYING, DEAD, WALKING and working states
        // skip the whole search.
        if (this.state == MobState.IDDLE && this.jobController.isReady()) {
            if (this.map != null) {
                if (!this.pendingTargets.isEmpty()) {
                    // Iterates over a copy because entries are removed from pendingTargets inside
                    // the loop.
                    ArrayList<String> targets = new ArrayList<String>();
                    targets.addAll(this.pendingTargets);
                    for (String targetName : targets) {
                        // Own id and own crew name are dropped from the set, so the crewman never
                        // targets itself.
                        if (targetName.equals(this.id)) {
                            pendingTargets.remove(this.id);
                            continue;
                        } else if (targetName.equals(this.crewName)) {
                            pendingTargets.remove(this.crewName);
                            continue;
                        }
                        // A name is looked up as an enemy first, then as a meteor type. Only live
                        // targets in range with line of sight get a job, and the first such target
                        // ends this tick.
                        Crewman2 target = this.map.entities.findEnemyByName(targetName);
                        if (target == null) {
                            target = this.map.entities.findMeteorByType(targetName);
                        }
                        if (target != null && !target.isInactive()) {
                            if (Math.abs(this.position.x - target.position.x) < range) {
                                if (Math.abs(this.position.y - target.position.y) < range) {
                                    if (this.isCrewReachable(target)) {
                                        walkToAndAssist(target);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                if (this.wallTarget != null) {
                    // A wall target that checkAgainstWorld reports is dropped, and the tick falls
                    // through to the repair check.
                    if (this.wallTarget.checkAgainstWorld()) {
                        this.clearWallTarget();
                    } else {
                        if (this.isNearFightTarget()) {
                            walkToAndFightFire(this.wallTarget.cell.getOffsetCenter(this.wallTarget.side));
                            return;
                        }
                    }
                }
                if (this.repairTarget != null) {
                    // A destroyed system is dropped. Otherwise a job is sent to the system center
                    // only when isNearRepairTarget holds.
                    if (this.repairTarget.hp <= 0) {
                        this.clearRepairTarget();
                    } else {
                        if (this.isNearRepairTarget()) {
                            walkToAndRepair(this.currentTile.getOwner().getSystemCenter(this.repairTarget));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the crewman stands on a tile of the repair target itself and that tile has an
     * owner. The system center must also be inside the square range and in line of sight.
     */
    public boolean isNearRepairTarget() {
        if (this.repairTarget != null) {
            if (this.currentTile != null && this.currentTile.ship == this.repairTarget && this.currentTile.getOwner() != null) {
                double range = 48 * this.jobController.range;
                Vector2 pos = this.currentTile.getOwner().getSystemCenter(this.repairTarget);
                if (Math.abs(this.position.x - pos.x) < range) {
                    if (Math.abs(this.position.y - pos.y) < range) {
                        if (this.isReachable(pos)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the wall cell's center offset toward the target side, the same square range as runAi,
     * and a wall-specific line-of-sight test.
     */
    public boolean isNearFightTarget() {
        if (this.wallTarget != null) {
            double range = 48 * this.jobController.range;
            Vector2 wallCenter = this.wallTarget.cell.getOffsetCenter(this.wallTarget.side);
            if (Math.abs(this.position.x - wallCenter.x) < range) {
                if (Math.abs(this.position.y - wallCenter.y) < range) {
                    if (this.isWallReachable()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isReachable(Vector2 target) {
        return GameConfig.hasLineOfSight(map, this.position, target);
    }

    private boolean isWallReachable() {
        return GameConfig.hasLineOfSightToWall(map, this.position, this.wallTarget.cell, this.wallTarget.side);
    }

    private boolean isCrewReachable(Crewman2 target) {
        return GameConfig.hasLineOfSight(map, this.position, target.position);
    }

    /**
     * Each job spawn follows the same order: face the target, start the job controller's reload,
     * build the job, and add it to the map's entities.
     */
    private void walkToAndRepair(Vector2 target) {
        this.faceTowards(target);
        this.jobController.startReload();
        ShipTemplate2 job = createRepairTask(repairTarget, target);
        map.entities.addCrate(job);
    }

    private void walkToAndFightFire(Vector2 target) {
        this.faceTowards(target);
        this.jobController.startReload();
        ShipTemplate2 job = createFireTask(this.wallTarget.cell, this.wallTarget.side);
        map.entities.addCrate(job);
    }

    /**
     * The job starts at the crewman's position. Its lifetime is the int part of
     * GameConfig.distance from start to destination; a distance of 50.7 gives 50.
     */
    private ShipTemplate2 createRepairTask(ShipSystem2 system, Vector2 target) {
        ShipTemplate2 job = createTask();
        job.setDestination(target);
        job.hitsSystem = true;
        job.buildWaypoints();
        job.lifetime = (int) GameConfig.distance(job.position, job.destination);
        return job;
    }

    /**
     * The destination is the wall's side center, and setLocation binds the job to that cell and
     * side.
     */
    private ShipTemplate2 createFireTask(Cell world, Direction2 direction) {
        ShipTemplate2 job = createTask();
        job.setDestination(world.getOffsetCenter(direction));
        job.setLocation(world, direction);
        job.buildWaypoints();
        job.lifetime = (int) GameConfig.distance(job.position, job.destination);
        return job;
    }

    private void walkToAndAssist(Crewman2 target) {
        this.faceTowards(target.position);
        this.jobController.startReload();
        ShipTemplate2 job = createAssistTask(target);
        map.entities.addCrate(job);
    }

    /**
     * The job aims at the target's position at this moment and carries the target's id as its
     * name.
     */
    private ShipTemplate2 createAssistTask(Crewman2 target) {
        ShipTemplate2 job = createTask();
        job.setDestination(target.position.copy());
        job.setName(target.id);
        job.buildWaypoints();
        job.lifetime = (int) GameConfig.distance(job.position, job.destination);
        return job;
    }

    /**
     * jobController.fire creates the job at a copy of the current position.
     */
    private ShipTemplate2 createTask() {
        return this.jobController.fire(this.position.copy());
    }

    /**
     * Faces along the axis with the larger distance, and ties go vertical. y grows upward, so a
     * larger target y means UP. Example: self (0,0), target (10,-30) gives yd 30 > xd 10, and 0 <
     * -30 is false, so DOWN. Equal positions also give DOWN.
     */
    private void faceTowards(Vector2 target) {
        double xd = Math.abs(position.x - target.x);
        double yd = Math.abs(position.y - target.y);
        boolean left = false;
        boolean right = false;
        boolean up = false;
        boolean down = false;
        if (xd > yd) {
            if (position.x < target.x) {
                right = true;
            } else {
                left = true;
            }
        } else {
            if (position.y < target.y) {
                up = true;
            } else {
                down = true;
            }
        }
        if (left) {
            direction = Direction2.LEFT;
        } else if (right) {
            direction = Direction2.RIGHT;
        } else if (up) {
            direction = Direction2.UP;
        } else if (down) {
            direction = Direction2.DOWN;
        }
    }

    public abstract void playDialogue();

    /**
     * Whitespace-only dialogue counts as none.
     */
    public boolean hasDialogue() {
        return pendingDialogue != null && !pendingDialogue.trim().isEmpty();
    }

    private void applyRoomEffects() {
        if (currentTile != null) {
            // Any tile with offline ticks deals fire damage each running tick.
            if (currentTile.offlineTicks > 0) {
                if (GameConfig.isRunning()) {
                    this.takeFireDamage();
                }
            }
            // Medical and oxygen systems work only when not destroyed and charged. The crewman
            // benefits if the room gives it freely, allows this crew name, or the system is
            // reloading. Oxygen refill is capped at the race maximum.
            if (this.currentTile.ship != null && !this.currentTile.ship.destroyed && currentTile.ship.charged) {
                if (this.currentTile.ship.category == SystemType.MEDICAL) {
                    if (this.currentTile.getOwner().freeMed || this.currentTile.getOwner().isCrewAllowed(this.crewName) || this.currentTile.ship.isReloading()) {
                        this.heal(((MedicalBay) this.currentTile.ship).repairRate());
                    }
                } else if (this.currentTile.ship.category == SystemType.OXYGEN) {
                    if (this.currentTile.getOwner().freeO2 || this.currentTile.getOwner().isCrewAllowed(this.crewName) || this.currentTile.ship.isReloading()) {
                        this.oxygen = Math.min((int) (this.oxygen + ((OxygenSystem2) this.currentTile.ship).getRepShare()), this.stats.oxygen);
                    }
                }
            }
        }
    }

    /**
     * The sum is truncated, then capped at the race health. Example: 95 + 7.6 gives 102, capped to
     * 100 if health is 100.
     */
    public void heal(float amount) {
        hitPoints = Math.min((int) (this.hitPoints + amount), this.stats.health);
    }

    /**
     * On a ship cell whose tile reports enough energy, the reserve is untouched and the onNoOxygen
     * hook runs. Anywhere else oxygen drops by the consume speed, floored at 0. Example: 3 minus 5
     * gives 0, and suffocate then deals damage every tick until oxygen returns.
     */
    private void consumeOxygen() {
        if (this.currentTile != null) {
            if (this.currentTile.isShipCell()) {
                if (this.currentTile.hasEnoughEnergy()) {
                    this.onNoOxygen();
                    return;
                }
            }
        }
        this.oxygen = Math.max(0, this.oxygen - this.stats.oxygenConsumeSpeed);
        if (this.oxygen <= 0) {
            this.suffocate();
        }
    }

    protected void onNoOxygen() {
    }

    protected void suffocate() {
        this.takeDamage(this.stats.noOxygenDamage);
    }

    /**
     * Fire damage minus resistance, floored at 0. Example: 10 - 4 = 6, and 10 - 12 gives 0.
     * takeDamage(0) still releases the tool.
     */
    protected void takeFireDamage() {
        this.takeDamage(Math.max(GameConfig.getFireDamage() - this.stats.fireResistance, 0));
    }

    /**
     * Tile boost ticks are worked off first, never below 0. Example: 5 boost ticks with amount 3
     * leaves 2, and with amount 8 leaves 0. Only when none remain does the tile's system get
     * repaired.
     */
    private void repairStep() {
        if (this.currentTile != null) {
            if (this.currentTile.boostTicks > 0) {
                this.currentTile.boostTicks -= Math.min(this.getFireFightAmount(), this.currentTile.boostTicks);
            } else if (this.currentTile.ship != null) {
                this.currentTile.ship.repair(this.getRepairAmount());
            }
        }
    }

    private void fightFire() {
        if (this.map != null && this.currentTile != null) {
            // Fire is fought from the crewman's position in its facing direction, so faceTowards
            // before work matters.
            this.map.extinguishFire(this.position, this.direction, this.getFireForce());
        }
    }

    /**
     * A null map gives a null tile, which turns off room effects, doors, power and repair.
     */
    private void updateCurrentTile() {
        if (this.map == null) {
            this.currentTile = null;
        } else {
            this.currentTile = this.map.getTileAt(this.position);
        }
    }

    /**
     * Overridable hooks so subclasses can change work strength without touching the race.
     */
    protected double getRepairAmount() {
        return this.stats.repairPower;
    }

    protected double getFireFightAmount() {
        return this.stats.repairAmount;
    }

    protected int getFireForce() {
        return this.stats.firemanPower;
    }

    public boolean isMoving() {
        return this.movingUp || this.movingDown || this.movingLeft || this.movingRight;
    }

    /**
     * A living crewman with 0 or fewer hit points becomes DYING. DYING counts the timer down, then
     * calls die(). DEAD stays as it is.
     */
    private void updateDeathState() {
        if (this.isDying()) {
            if (this.deathTimer > 0) {
                this.deathTimer--;
            } else {
                this.die();
            }
        } else if (!this.isDead()) {
            if (this.hitPoints <= 0) {
                this.state = MobState.DYING;
            }
        }
    }

    /**
     * Sets DEAD directly and skips the DYING countdown.
     */
    public void die() {
        this.state = MobState.DEAD;
    }

    public void setMap(Sector3 map) {
        this.map = map;
    }

    public boolean isInactive() {
        return this.isDead() || this.isDying();
    }

    public boolean isDead() {
        return this.state == MobState.DEAD;
    }

    public boolean isDying() {
        return this.state == MobState.DYING;
    }

    /**
     * Probes half a tile past the top edge (y + 12 + 24). If that lands in another cell, it tries
     * to open a door upward, ignoring the result. The loop then moves at most one tile per step.
     */
    protected void moveUp(double distance) {
        double d = distance;
        Cell checkWith = null;
        Cell checkWith2 = null;
        Cell checkWith3 = map.getTileAt(new Vector2(position.x, position.y + height / 2 + 24));
        if (currentTile != null && checkWith3 != null) {
            if (currentTile.gridX != checkWith3.gridX || currentTile.gridY != checkWith3.gridY) {
                this.tryMove(Direction2.UP);
            }
        }
        // Move at most one tile per step so no wall is skipped.
        while (d > 0) {
            double at = Math.min(d, 48);
            d -= at;
            double newY = position.y + at;
            // Top edge of the box after the step. The corner probes sit 1 unit inside each side so
            // a box flush with a tile border is not counted in the next column.
            double finalRectY = newY - 1 + height / 2;
            // Check for collision.
            double finalRectX = position.x + 1 - (width / 2);
            double finalRectX2 = position.x - 1 + (width / 2);
            boolean okay = true;
            checkWith = map.getTileAt(new Vector2(finalRectX, position.y));
            checkWith2 = map.getTileAt(new Vector2(finalRectX, finalRectY));
            // Left top corner: when it crosses into another cell, the new cell must be passable
            // and both cells must allow the crossing.
            if (checkWith != null && checkWith2 != null) {
                if (checkWith.gridX != checkWith2.gridX || checkWith.gridY != checkWith2.gridY) {
                    if (!checkWith2.isPassable() || !checkWith.canEnter(Direction2.UP) || !checkWith2
                                    .canEnter(Direction2.DOWN)) {
                        okay = false;
                    }
                }
            }
            if (okay) {
                checkWith = map.getTileAt(new Vector2(finalRectX2, position.y));
                checkWith3 = map.getTileAt(new Vector2(finalRectX2, finalRectY));
                if (checkWith != null && checkWith3 != null) {
                    if (checkWith.gridX != checkWith3.gridX || checkWith.gridY != checkWith3.gridY) {
                        if (!checkWith3.isPassable() || !checkWith.canEnter(Direction2.UP) || !checkWith3
                                        .canEnter(Direction2.DOWN)) {
                            okay = false;
                        }
                    }
                }
            }
            // If the two top corners end in different columns, the boundary between those two
            // cells must also be open.
            if (checkWith2 != null && checkWith3 != null) {
                if (okay) {
                    if (checkWith2.gridX != checkWith3.gridX) {
                        if (!checkWith2.canEnter(Direction2.RIGHT) || !checkWith3.canEnter(Direction2.LEFT)) {
                            okay = false;
                        }
                    }
                }
            }
            // On a block the top edge snaps 1 unit under the top of the current row, and movement
            // stops. Example: map height 10, gridY 3 gives (10 - 3) * 48 - 1 - 12 = 323.
            if (!okay) {
                newY = (map.getHeight() - checkWith.gridY) * 48 - 1 - height / 2;
                d = 0;
            }
            position.y = newY;
        }
    }

    /**
     * Mirror of moveUp with y decreasing. The probe goes 36 units below the center and corners are
     * checked on the bottom edge.
     */
    protected void moveDown(double distance) {
        double d = distance;
        Cell checkWith = null;
        Cell checkWith2 = null;
        Cell checkWith3 = map.getTileAt(new Vector2(position.x, position.y - height / 2 - 24));
        if (currentTile != null && checkWith3 != null) {
            if (currentTile.gridX != checkWith3.gridX || currentTile.gridY != checkWith3.gridY) {
                this.tryMove(Direction2.DOWN);
            }
        }
        while (d > 0) {
            double at = Math.min(d, 48);
            d -= at;
            double newY = position.y - at;
            double finalRectY = newY + 1 - height / 2;
            // Check for collision.
            double finalRectX = position.x + 1 - (width / 2);
            double finalRectX2 = position.x - 1 + (width / 2);
            boolean okay = true;
            checkWith = map.getTileAt(new Vector2(finalRectX, position.y));
            checkWith2 = map.getTileAt(new Vector2(finalRectX, finalRectY));
            if (checkWith != null && checkWith2 != null) {
                if (checkWith.gridX != checkWith2.gridX || checkWith.gridY != checkWith2.gridY) {
                    if (!checkWith2.isPassable() || !checkWith.canEnter(Direction2.DOWN) || !checkWith2
                                    .canEnter(Direction2.UP)) {
                        okay = false;
                    }
                }
            }
            if (okay) {
                checkWith = map.getTileAt(new Vector2(finalRectX2, position.y));
                checkWith3 = map.getTileAt(new Vector2(finalRectX2, finalRectY));
                if (checkWith != null && checkWith3 != null) {
                    if (checkWith.gridX != checkWith3.gridX || checkWith.gridY != checkWith3.gridY) {
                        if (!checkWith3.isPassable() || !checkWith.canEnter(Direction2.DOWN) || !checkWith3
                                        .canEnter(Direction2.UP)) {
                            okay = false;
                        }
                    }
                }
            }
            if (checkWith2 != null && checkWith3 != null) {
                if (okay) {
                    if (checkWith2.gridX != checkWith3.gridX) {
                        if (!checkWith2.canEnter(Direction2.RIGHT) || !checkWith3.canEnter(Direction2.LEFT)) {
                            okay = false;
                        }
                    }
                }
            }
            // Snaps the bottom edge 1 unit above the row's bottom. Example: height 10, gridY 3
            // gives (10 - 3 - 1) * 48 + 1 + 12 = 301.
            if (!okay) {
                newY = (map.getHeight() - checkWith.gridY - 1) * 48 + 1 + height /
                        2;
                d = 0;
            }
            position.y = newY;
        }
    }

    /**
     * Horizontal variant: finalRectY holds the new x, finalRectX and finalRectX2 are the top and
     * bottom probe y values, and finalRectX3 is the new right edge.
     */
    protected void moveRight(double distance) {
        double d = distance;
        Cell checkWith = null;
        Cell checkWith2 = null;
        Cell checkWith3 = map.getTileAt(new Vector2(position.x + width / 2 + 24, position.y));
        if (currentTile != null && checkWith3 != null) {
            if (currentTile.gridX != checkWith3.gridX || currentTile.gridY != checkWith3.gridY) {
                this.tryMove(Direction2.RIGHT);
            }
        }
        while (d > 0) {
            double at = Math.min(d, 48);
            d -= at;
            double finalRectY = position.x + at;
            // Check for collision.
            double finalRectX = position.y - 1 + height / 2;
            double finalRectX2 = position.y + 1 - height / 2;
            double finalRectX3 = finalRectY - 1 + width / 2;
            boolean okay = true;
            checkWith = map.getTileAt(new Vector2(position.x, finalRectX));
            checkWith2 = map.getTileAt(new Vector2(finalRectX3, finalRectX));
            if (checkWith != null && checkWith2 != null) {
                if (checkWith.gridX != checkWith2.gridX || checkWith.gridY != checkWith2.gridY) {
                    if (!checkWith2.isPassable() || !checkWith.canEnter(Direction2.RIGHT) || !checkWith2
                                    .canEnter(Direction2.LEFT)) {
                        okay = false;
                    }
                }
            }
            if (okay) {
                checkWith = map.getTileAt(new Vector2(position.x, finalRectX2));
                checkWith3 = map.getTileAt(new Vector2(finalRectX3, finalRectX2));
                if (checkWith != null && checkWith3 != null) {
                    if (checkWith.gridX != checkWith3.gridX || checkWith.gridY != checkWith3.gridY) {
                        if (!checkWith3.isPassable() || !checkWith.canEnter(Direction2.RIGHT) || !checkWith3
                                        .canEnter(Direction2.LEFT)) {
                            okay = false;
                        }
                    }
                }
            }
            if (checkWith2 != null && checkWith3 != null) {
                if (okay) {
                    if (checkWith2.gridY != checkWith3.gridY) {
                        if (!checkWith2.canEnter(Direction2.DOWN) || !checkWith3.canEnter(Direction2.UP)) {
                            okay = false;
                        }
                    }
                }
            }
            // Snaps the right edge 1 unit left of the current column's right border. Example:
            // gridX 2 gives 3 * 48 - 1 - 12 = 131.
            if (!okay) {
                finalRectY = (checkWith.gridX + 1) * 48 - 1 - width / 2;
                d = 0;
            }
            position.x = finalRectY;
        }
    }

    /**
     * Mirror of moveRight with x decreasing, using the left edge for the probes.
     */
    protected void moveLeft(double distance) {
        double d = distance;
        Cell checkWith = null;
        Cell checkWith2 = null;
        Cell checkWith3 = map.getTileAt(new Vector2(position.x - width / 2 - 24, position.y));
        if (currentTile != null && checkWith3 != null) {
            if (currentTile.gridX != checkWith3.gridX || currentTile.gridY != checkWith3.gridY) {
                this.tryMove(Direction2.LEFT);
            }
        }
        while (d > 0) {
            double at = Math.min(d, 48);
            d -= at;
            double finalRectY = position.x - at;
            // Check for collision.
            double finalRectX = position.y - 1 + height / 2;
            double finalRectX2 = position.y + 1 - height / 2;
            double finalRectX3 = finalRectY + 1 - width / 2;
            boolean okay = true;
            checkWith = map.getTileAt(new Vector2(position.x, finalRectX));
            checkWith2 = map.getTileAt(new Vector2(finalRectX3, finalRectX));
            if (checkWith != null && checkWith2 != null) {
                if (checkWith.gridX != checkWith2.gridX || checkWith.gridY != checkWith2.gridY) {
                    if (!checkWith2.isPassable() || !checkWith.canEnter(Direction2.LEFT) || !checkWith2
                                    .canEnter(Direction2.RIGHT)) {
                        okay = false;
                    }
                }
            }
            if (okay) {
                checkWith = map.getTileAt(new Vector2(position.x, finalRectX2));
                checkWith3 = map.getTileAt(new Vector2(finalRectX3, finalRectX2));
                if (checkWith != null && checkWith3 != null) {
                    if (checkWith.gridX != checkWith3.gridX || checkWith.gridY != checkWith3.gridY) {
                        if (!checkWith3.isPassable() || !checkWith.canEnter(Direction2.LEFT) || !checkWith3
                                        .canEnter(Direction2.RIGHT)) {
                            okay = false;
                        }
                    }
                }
            }
            if (checkWith2 != null && checkWith3 != null) {
                if (okay) {
                    if (checkWith2.gridY != checkWith3.gridY) {
                        if (!checkWith2.canEnter(Direction2.DOWN) || !checkWith3.canEnter(Direction2.UP)) {
                            okay = false;
                        }
                    }
                }
            }
            // Snaps the left edge 1 unit right of the column's left border. Example: gridX 2 gives
            // 96 + 1 + 12 = 109.
            if (!okay) {
                finalRectY = checkWith.gridX * 48 + 1 + width / 2;
                d = 0;
            }
            position.x = finalRectY;
        }
    }

    /**
     * Clears all four intents. The state is not touched, so a WALKING crewman keeps that state.
     */
    public void stopMoving() {
        this.movingUp = false;
        this.movingDown = false;
        this.movingLeft = false;
        this.movingRight = false;
    }

    /**
     * Set flags persist until stopped, and update moves by speed in that direction every tick.
     */
    public void startMovingLeft() {
        movingLeft = true;
    }

    public void startMovingRight() {
        movingRight = true;
    }

    public void startMovingUp() {
        movingUp = true;
    }

    public void startMovingDown() {
        movingDown = true;
    }

    public void stopMovingLeft() {
        this.movingLeft = false;
    }

    public void stopMovingRight() {
        this.movingRight = false;
    }

    public void stopMovingUp() {
        this.movingUp = false;
    }

    public void stopMovingDown() {
        this.movingDown = false;
    }

    /**
     * Writes KEY=value lines with the platform line separator and default charset into data.dat
     * under the given folder, replacing any earlier file. A missing folder is created. If that
     * fails, nothing is written. map, stats and jobController must be set.
     */
    public void saveState(String location) {
        File file = new File(location);
        if (!file.exists()) {
            boolean created = file.mkdirs();
            if (!created) {
                Logger.getGlobal().info("Could not create dir " + file);
                return;
            }
        }
        String finalPath = location + "/data.dat";
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(finalPath);
            String sector = this.map.sectorX + ":" + map.sectorY;
            stream.write(("NAME=" + this.crewName + System.getProperty("line.separator")).getBytes());
            stream.write(("WEAPON=" + this.jobController.name + System.getProperty("line.separator")).getBytes());
            stream.write(("LOC=" + sector + System.getProperty("line.separator")).getBytes());
            stream.write(("POS=" + this.position.x + ":" + this.position.y + System.getProperty("line.separator")).getBytes());
            stream.write(("RACE=" + this.stats.name + System.getProperty("line.separator")).getBytes());
            stream.write(("HPOINTS=" + this.hitPoints + System.getProperty("line.separator")).getBytes());
            // Spawn lines appear only when set, and each AI task becomes one AI= line in list
            // order.
            if (this.spawnShip != null) {
                stream.write(("SPAWN_SHIP=" + this.spawnShip.serialize() + System.getProperty("line.separator")).getBytes());
            }
            if (this.spawnStation != null) {
                stream.write(("SPAWN_STATION=" + this.spawnStation.serialize() + System.getProperty("line.separator")).getBytes());
            }
            stream.write(("MONEY=" + this.money + System.getProperty("line.separator")).getBytes());
            for (AiRule t : this.tasks) {
                stream.write(("AI=" + t.serialize() + t.serializeConditions() + System.getProperty("line.separator")).getBytes());
            }
            if (this.dialogue != null) {
                stream.write(("DIALOGUE=" + this.dialogue.name + System.getProperty("line.separator")).getBytes());
            }
            if (this.remoteDialogue != null) {
                stream.write(("REMOTE_DIALOGUE=" + this.remoteDialogue.name + System.getProperty("line.separator")).getBytes());
            }
            stream.flush();
        } catch (IOException e) {
            Logger.getGlobal().info(e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.getGlobal().info(e.getMessage());
                }
                stream = null;
            }
        }
    }

    public abstract void onFrame();

    /**
     * In a safe zone the call does nothing at all, and the tool is kept. Only going below 0 costs
     * money. Example: 5 hit points and 5 damage leaves 0 with money kept, while 6 damage gives -1,
     * clamped to 0, with money 0. Any other hit releases the tool.
     */
    public void takeDamage(int damage) {
        if (this.currentTile != null && this.currentTile.getOwner() != null && this.currentTile.getOwner().safeZone) {
            return;
        }
        hitPoints -= damage;
        if (hitPoints < 0) {
            hitPoints = 0;
            money = 0;
        }
        releaseTool();
    }

    public void releaseTool() {
        if (equippedTool == null) {
            return;
        }
        // Both links are cleared so the tool no longer refers to this crewman.
        equippedTool.ship = null;
        equippedTool = null;
    }

    public void equipTool(Player2 p) {
        // Releases the previous tool first so it does not keep pointing here.
        if (equippedTool != null) {
            releaseTool();
        }
        equippedTool = p;
        equippedTool.ship = this;
    }

    /**
     * Restores race maxima, an empty wallet, IDDLE and the death timer. Tasks, targets, position
     * and tool stay as they are.
     */
    public void reset2() {
        this.hitPoints = this.stats.health;
        this.oxygen = this.stats.oxygen;
        this.money = 0;
        this.state = MobState.IDDLE;
        deathTimer = 20;
    }

    public void kill() {
        // One more than current hit points always goes below 0, so money is lost too, unless in a
        // safe zone. DYING follows on the next update.
        this.takeDamage(this.hitPoints + 1);
    }

    public void setSpawnShip(Ship2 ship) {
        // A null ship or one without a sector leaves the old spawn info unchanged.
        if (ship == null || ship.sector == null) {
            return;
        }
        spawnShip = new SectorInfo(new Point(ship.sector.sectorX, ship.sector.sectorY), ship.id, ship.shipName);
    }

    public void setSpawnStation(Ship2 ship) {
        if (ship == null || ship.sector == null) {
            return;
        }
        spawnStation = new SectorInfo(new Point(ship.sector.sectorX, ship.sector.sectorY), ship.id, ship.shipName);
    }

    public void spendMoney(int amount) {
        // Floored at 0: 10 minus 25 gives 0. earnMoney has no cap.
        money = Math.max(0, money - amount);
    }

    public void earnMoney(int amount) {
        money += amount;
    }

    @Override
    public void reset() {
        // nothing to do here
    }

    public void addTask(AiRule task) {
        if (task != null) {
            // Binds the task to this crewman before storing it.
            task.setGame(this);
            tasks.add(task);
        }
    }

    public void addTasks(ArrayList<AiRule> tasks) {
        for (AiRule t : tasks) {
            if (t != null) {
                // Stores and binds what serializeId returns, not the given object. Null entries
                // are skipped.
                AiRule t2 = t.serializeId();
                t2.setGame(this);
                this.tasks.add(t2);
            }
        }
    }

    /**
     * Nothing runs while inactive or in dialogue. Tasks are scanned in list order. The first
     * enabled task whose isDone is true becomes activeTask, and canRun decides if it holds. After
     * one holds, every later task gets finish(). Example: A disabled, B done but cannot run, C
     * done and can run, D gives activeTask C and D finished. If none holds, work stops.
     */
    public void updateTasks() {
        if (this.isInactive() || this.hasDialogue()) {
            return;
        }
        boolean waiting = false;
        for (int i = 0; i < tasks.size(); i++) {
            AiRule t = tasks.get(i);
            if (!waiting) {
                if (!t.disabled && t.isDone()) {
                    this.activeTask = t;
                    waiting = t.canRun();
                }
            } else {
                t.finish();
            }
        }
        if (this.tasks.size() > 0 && !waiting) {
            this.stopWork();
        }
    }

    /**
     * Clears movement and drops REPAIRING or FIGHTING_FIRE to IDDLE. USING_SYSTEM and WALKING are
     * left as they are.
     */
    public void stopWork() {
        if (this.isInactive()) {
            return;
        }
        this.stopMoving();
        this.stopFightingFire();
        this.stopRepairing();
    }

    /**
     * Refused while moving, since update would act on movement first anyway.
     */
    public void startRepairing() {
        if (!this.isInactive()) {
            if (!this.isMoving()) {
                this.state = MobState.REPAIRING;
            }
        }
    }

    public void stopRepairing() {
        if (!this.isInactive()) {
            if (this.state == MobState.REPAIRING) {
                this.setIdle();
            }
        }
    }

    public void setIdle() {
        if (!this.isInactive()) {
            this.state = MobState.IDDLE;
        }
    }

    public void startFightingFire() {
        if (!this.isInactive()) {
            if (!this.isMoving()) {
                this.state = MobState.FIGHTING_FIRE;
            }
        }
    }

    public void stopFightingFire() {
        if (!this.isInactive()) {
            if (this.state == MobState.FIGHTING_FIRE) {
                this.setIdle();
            }
        }
    }

    public void startUsingSystem() {
        if (!this.isInactive()) {
            // stopWork first so movement and other work end before the new state.
            this.stopWork();
            this.state = MobState.USING_SYSTEM;
        }
    }

    public void setDialogue(String string) {
        // The string must be non-null. Work stops because updateTasks then pauses while dialogue
        // is pending.
        this.stopWork();
        this.pendingDialogue = string.trim();
    }

    public void clearDialogue() {
        this.pendingDialogue = null;
    }

    /**
     * Keeps the crewman's task order. Types match by equals via contains.
     */
    public List<AiRule> getTasksOfTypes(List<AiType2> aiTypes) {
        List<AiRule> result = new ArrayList<AiRule>();
        for (int i = 0; i < tasks.size(); i++) {
            AiRule task = tasks.get(i);
            if (aiTypes.contains(task.aiType)) {
                result.add(task);
            }
        }
        return result;
    }

    public List<AiRule> getTasksOfType(AiType2 type) {
        return this.getTasksOfTypes(Arrays.asList(type));
    }

    public void clearTargets() {
        this.pendingTargets.clear();
    }

    public void addTarget(String target) {
        this.pendingTargets.add(target);
    }

    public void removeTarget(String target) {
        this.pendingTargets.remove(target);
    }

    public void clearWallTarget() {
        this.wallTarget = null;
    }

    public void clearRepairTarget() {
        this.repairTarget = null;
    }

    /**
     * Toggles: naming the current wall again, either from its cell or from the neighbor's opposite
     * side, clears the target. A new wall is set only when the cell exists and is closed on that
     * side. Otherwise the old target stays. map must be non-null.
     */
    public void setFireTarget(int x, int y, Direction2 side) {
        if (this.wallTarget != null) {
            Cell neighbor = this.map.getAdjacentTile(this.wallTarget.cell.gridX, this.wallTarget.cell.gridY,
                    this.wallTarget.side);
            if ((this.wallTarget.cell.gridX == x && this.wallTarget.cell.gridY == y && this.wallTarget.side ==
                    side) || (neighbor != null && neighbor.gridX == x && neighbor.gridY == y && GameConfig
                    .opposite(this.wallTarget.side) == side)) {
                this.clearWallTarget();
                return;
            }
        }
        Cell world = this.map.getTile(x, y);
        if (world != null && !world.isOpenFrom(side)) {
            this.wallTarget = new BoundEntity(world, side);
        }
    }

    /**
     * Same square range and line-of-sight test as runAi, but looks up entities and players. It
     * neither skips its own id nor changes the set.
     */
    public boolean hasNearbyTarget() {
        if (this.map == null) {
            return false;
        }
        ArrayList<String> targets = new ArrayList<String>();
        targets.addAll(this.pendingTargets);
        double range = 48 * this.jobController.range;
        for (String targetName : targets) {
            Crewman2 target = this.map.findEntity(targetName);
            if (target == null) {
                target = this.map.getPlayer(targetName);
            }
            if (target != null && !target.isInactive()) {
                if (Math.abs(this.position.x - target.position.x) < range) {
                    if (Math.abs(this.position.y - target.position.y) < range) {
                        if (GameConfig.hasLineOfSight(this.map, this.position, target.position)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * With no current tile this counts as inside.
     */
    public boolean isInsideRoom() {
        boolean inside = true;
        if (this.currentTile != null) {
            inside = this.currentTile.getHitbox(this).contains(this.position.toPoint());
        }
        return inside;
    }

    /**
     * Calls finish on every task, in order, whatever their state.
     */
    public void tickTasks() {
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).finish();
        }
    }

    /**
     * Sends the current position to each player on the map unless broadcasting is turned off
     * globally.
     */
    public void broadcastPosition() {
        if (GameConfig.broadcastDisabled) {
            return;
        }
        if (this.map != null) {
            for (PlayerShip player : this.map.getPlayers()) {
                GameConfig.network.sendRoomData(player, this.id, this.position);
            }
        }
    }

    /**
     * Sends each value only when it differs from the last one sent, then caches it.
     */
    protected void syncToClients() {
        if (this.syncedState != this.state.stateIndex) {
            this.syncedState = this.state.stateIndex;
            this.sendSync(INT_STATE, this.syncedState);
        }
        // The direction is cached even when sync is disabled, so it is not resent later until it
        // changes again.
        if (this.syncedFacing != this.direction.index) {
            this.syncedFacing = this.direction.index;
            if (this.isSyncEnabled()) {
                this.sendSync(INT_DIRECTION, this.syncedFacing);
            }
        }
        if (this.syncedHitPoints != this.hitPoints) {
            this.syncedHitPoints = this.hitPoints;
            this.sendSync(INT_HIT_POINTS, this.syncedHitPoints);
        }
        // Oxygen goes as a percentage of the race maximum, truncated. Example: 37 of 50 gives 74.
        int oxygenPercent = (int) (((double) this.oxygen / (double) this.stats.oxygen) * 100);
        if (this.syncedOxygen != oxygenPercent) {
            this.syncedOxygen = oxygenPercent;
            this.sendSync(INT_OXYGEN, this.syncedOxygen);
        }
        boolean hasDialogue = this.dialogue != null;
        if (this.syncedHasDialogue != hasDialogue) {
            this.syncedHasDialogue = hasDialogue;
            this.sendSync(BOOL_HAS_DIALOGUE, this.syncedHasDialogue);
        }
        boolean hasDialogueAlt = this.remoteDialogue != null;
        if (this.syncedHasDialogueAlt != hasDialogueAlt) {
            this.syncedHasDialogueAlt = hasDialogueAlt;
            this.sendSync(BOOL_HAS_DIALOGUE_ALT, this.syncedHasDialogueAlt);
        }
        if (this.syncedAiEnabled != this.aiEnabled) {
            this.syncedAiEnabled = this.aiEnabled;
            this.sendSync(BOOL_AI_ENABLED, this.syncedAiEnabled);
        }
    }

    protected void sendSync(int subIndex, Object value) {
        this.sendSync(subIndex, value, false);
    }

    /**
     * Without a map nothing is sent and nothing queued, though callers have already updated their
     * caches.
     */
    protected void sendSync(int subIndex, Object value, boolean urgent) {
        if (this.map == null) {
            return;
        }
        for (PlayerShip player : this.map.getPlayers()) {
            this.sendSyncTo(player, subIndex, value, urgent);
        }
    }

    protected void sendSyncTo(PlayerShip player, int subIndex, Object value, boolean urgent) {
        // Every value carries this crewman's id, its key and the channel.
        GameConfig.network.sendValueFlag(player, this.syncChannel, this.id, subIndex, value, urgent);
    }

    public boolean hasTaskOfType(AiType2 type) {
        for (AiRule rule : this.tasks) {
            if (rule.aiType == type) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMoved() {
        return this.lastPosition.x != this.position.x || this.lastPosition.y != this.position.y;
    }

    public void updateLastPosition() {
        this.lastPosition.x = this.position.x;
        this.lastPosition.y = this.position.y;
    }

    /**
     * Records the position and sends it as an "x:y" string marked urgent.
     */
    public void sendPositionSync() {
        this.updateLastPosition();
        this.sendSync(STRING_POSITION, this.lastPosition.x + ":" + this.lastPosition.y, true);
    }

    /**
     * Hook that only gates the direction update.
     */
    protected boolean isSyncEnabled() {
        return true;
    }

    /**
     * The room is the owner of the current tile, and the object below is the system on it. Both
     * are null off the grid.
     */
    public Ship2 getCurrentRoom() {
        return this.currentTile == null ? null : this.currentTile.getOwner();
    }

    public ShipSystem2 getCurrentObject() {
        return this.currentTile == null ? null : this.currentTile.ship;
    }

}
