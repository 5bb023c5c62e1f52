/*
 * Models a crew member or NPC moving on a grid of 48-pixel tiles. Each update() call ages the
 * dying state, re-resolves the current tile, and applies healing, oxygen and fire effects. It then
 * moves by held input or repairs or fights fire, fires the weapon at a chosen target, and pushes
 * changed values to every player in the sector. The four move methods clamp the position against
 * closed tile edges and call tryMove when a step would enter another tile; tryMove and tryMoveTo
 * apply door rules before DataFiles.moveCrew does the transfer. updateAi drives aiList separately,
 * the last* fields cache broadcast values so only differences go out, and saveToFile writes the
 * persistent state as KEY=value lines.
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
import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.ModelRegistry;
import tk.renvivex.spaceteamserver.SectorEntry;
import tk.renvivex.spaceteamserver.Trigger;
import tk.renvivex.spaceteamserver.Vector2D;

public abstract class Crewman extends FrameContext {

    // broadcaster message types
    protected static final int MSG_STATE = 1;
    protected static final int MSG_DIRECTION = 2;
    protected static final int MSG_HEALTH = 3;
    protected static final int MSG_OXYGEN_PERCENT = 4;
    protected static final int MSG_DIALOGUE = 5;
    protected static final int MSG_MONEY = 6;
    protected static final int MSG_AI = 7;

    /**
     * These restart at 1, so they share numeric values with MSG_STATE and MSG_DIRECTION.
     */
    protected static final int MSG_WEAPON_STATE = 1;
    protected static final int MSG_SPAWN_STATE = 2;

    // dialogue and speak flags
    protected static final int MSG_FLAG_ONE = 1;
    /**
     * sendStateUpdates passes MSG_FLAG_TWO to MSG_FLAG_FOUR as fieldIds for the dialogue, remote
     * dialogue and dying flags, and their values 2 to 4 coincide with MSG_DIRECTION, MSG_HEALTH
     * and MSG_OXYGEN_PERCENT.
     */
    protected static final int MSG_FLAG_TWO = 2;
    protected static final int MSG_FLAG_THREE = 3;
    protected static final int MSG_FLAG_FOUR = 4;

    protected static final int MSG_EXTRA_5 = 5;
    protected static final int MSG_EXTRA_6 = 6;
    protected static final int MSG_EXTRA_7 = 7;
    protected static final int MSG_EXTRA_8 = 8;
    protected static final int MSG_EXTRA_9 = 9;
    
    // last sent broadcaster values
    protected int lastState = -1;
    /**
     * The -1 start values differ from any non-negative code, health or percentage, so the first
     * sendStateUpdates call sends each of those fields.
     */
    protected int lastDirection = -1;
    protected int lastX = -1;
    protected int lastHealth = -1;
    protected int lastOxygenPercent = -1;
    /**
     * These boolean caches start false, so a dialogue or dying flag is first sent only when it
     * becomes true.
     */
    protected boolean lastDialogueFlag;
    protected boolean lastRemoteDialogueFlag;
    protected boolean lastAlertFlag;
    /**
     * savePosition writes this snapshot and hasMovedSincePosition compares against it; being
     * final, the same Vector2D is updated in place.
     */
    protected final Vector2D lastPosition = new Vector2D();
    protected boolean wasFightingFire;
    protected boolean wasRepairing;
    protected int lastMoneyA = -1;
    protected int lastMoneyB = -1;
    protected int lastHealthB = -1;
    protected int lastOxygenB = -1;
    
    // input flags for creature movement
    public boolean movingUp;
    public boolean movingDown;
    public boolean movingLeft;
    public boolean movingRight;
    /**
     * isMoving and update read these input* flags; the startMove and stopMove methods and
     * clearInputs are what set them.
     */
    public boolean inputUp;
    public boolean inputDown;
    public boolean inputLeft;
    public boolean inputRight;

    // properties
    public double speed;
    /**
     * update switches the state to WALKING while any input is held, and updateIdleTimer moves it
     * to DYING and later DEAD.
     */
    public CrewState state = CrewState.IDDLE;
    public int health;
    public int oxygen = 0;
    /**
     * Evaluated once at construction, when oxygen is still 0; later changes to oxygen do not carry
     * over.
     */
    public int maxOxygenCopy = oxygen;
    protected ShipStats race;
    
    public String name;
    protected ModelRegistry game;
    public Sector world;
    public Tile tile;
    /**
     * setRace and reset put this at race.oxygen, oxygen systems raise it up to that cap, and
     * applyOxygen lowers it toward 0.
     */
    public int oxygenLevel;

    protected int idleTimer = 20; // ticks left in the dying state
    public SectorEntry spawnStation;
    public SectorEntry spawnShip;
    public int money;
    public Debris holdItem; // carried item

    /**
     * Order matters: updateAi lets earlier entries win, because a blocking AI stops later ones
     * from being chosen.
     */
    public ArrayList<NpcBehavior> aiList = new ArrayList<>();
    public String dialogue;
    public Dialogue dialogueMain;
    public Dialogue dialogueRemote;
    public boolean dying;
    /**
     * Holds the names or uids this crewman shoots at; updateTargets removes entries matching its
     * own uid or name.
     */
    public Set<String> targetNames = new HashSet<>();

    // combat
    public Weapon weapon;

    /**
     * setTargetTile sets this tile edge, and updateTargets clears it once its check() returns
     * true.
     */
    public Trigger fightTarget;

    public ShipSystem repairTarget;
    public NpcBehavior currentAi; // last running State
    /**
     * Passed as the second argument of every broadcaster.sendField call; nothing in this class
     * changes it.
     */
    protected int fireCounter = 2;

    /**
     * The uid is trimmed when given. Speed comes from the float literal 2.4f, so the stored double
     * is about 2.4000000953674316. The size starts at 24 by 24 through resetSize.
     */
    public Crewman(
            ModelRegistry game,
            Sector world,
            String uid ) {
        if (uid != null)
            this.uid = uid.trim();
        this.game = game;
        this.world = world;
        this.speed = 2.4f;
        resetSize();
    }

    public ShipStats getRace () {
        return race;
    }

    /**
     * Resets health and oxygenLevel to the race maxima. The race weapon is taken only when no
     * weapon is set yet, so a weapon chosen earlier survives a race change. race must be non-null.
     */
    public void setRace (ShipStats race) {
        this.race = race;
        this.health = this.race.health;
        this.oxygenLevel = this.race.oxygen;
        if (weapon == null) {
            setWeapon(this.race.weapon);
        }
    }
    
    /**
     * Looks up the named model in game, stores what copy() returns and marks this crewman as its
     * owner; later cooldown ticks act on that stored object.
     */
    public void setWeapon (String name) {
        weapon = game.getMobWeaponModel(name).copy();
        weapon.owner = this;
    }

    public void resetSize () {
        this.width = 24;
        this.height = 24;
    }

    /**
     * Order matters here. The dying timer runs first, so a crewman whose health reached 0 becomes
     * DYING and skips all tile and movement work in that same tick. Tile lookup comes before
     * applyTile and applyOxygen, which both read tile. Dialogue, targeting and broadcasting still
     * run when the crewman is inactive.
     */
    @Override
    public void update () {
        updateIdleTimer();
        if (!isInactive()) {
            findTile();
            applyTile();
            if (DataFiles.isSimulating()) {
                applyOxygen();
            }
            // The full speed is applied per tick on each held axis, so holding up and right moves
            // about 2.4 pixels on both axes.
            double speed = this.speed;
            Vector2D startPos = position.copy();

            // Each held input moves in turn and sets the direction, so the last one checked wins;
            // holding up and right leaves the direction RIGHT.
            if (isMoving()) {
                this.state = CrewState.WALKING;
                if (inputUp) {
                    this.direction = Direction.UP;
                    moveUp(speed);
                }
                if (inputDown) {
                    this.direction = Direction.DOWN;
                    moveDown(speed);
                }
                if (inputLeft) {
                    this.direction = Direction.LEFT;
                    moveLeft(speed);
                }
                if (inputRight) {
                    this.direction = Direction.RIGHT;
                    moveRight(speed);
                }
                // The carried item is shifted by the distance actually moved after clamping; a
                // step blocked at once moves it by 0.
                if (holdItem != null) {
                    Vector2D delta = position.copy().subtract(startPos);
                    holdItem.position.add(delta); // drag item if carrying it
                }
            }
            else if (this.state == CrewState.REPAIRING) {
                // Repair and firefighting act only on ticks with no movement input, and
                // startRepairing and startFighting also refuse to begin while moving.
                doRepair();
            }
            else if (this.state == CrewState.FIGHTING_FIRE) {
                doFight();
            }

            // Race side effects of standing on a tile: powerGeneration goes to the ship's stored
            // energy only when the tile belongs to a ship, while oxygenDrain applies to any tile.
            if (tile != null) {
                if (tile.getShip() != null && race.powerGeneration != 0) {
                    tile.getShip().addStoredEnergy(race.powerGeneration);
                }
                if (race.oxygenDrain != 0) {
                    tile.drainOxygen(race.oxygenDrain);
                }
            }
        }
        // speak runs only while DataFiles reports both simulation and dialogue enabled and the
        // text is non-blank; it is called even for an inactive crewman.
        if (hasDialogue() && DataFiles.isSimulating()
            && DataFiles.isDialogueEnabled()) {
            speak();
        }

        updateTargets(); // fire at a target in range, if any

        // Broadcasting comes last so clients receive the values this tick produced.
        sendStateUpdates();
    }

    /**
     * Try to move in the direction.
     * @param dir
     * @return false if there is no current tile or world, or the target tile refuses entry
     */
    private boolean tryMove (Direction dir) {
        return tryMove(dir, false);
    }

    /**
     * Try to move in the direction.
     * @param dir
     * @param forceMove if the target ship's doors are locked, target the door instead
     * @return false if there is no current tile or world, or the target tile refuses entry
     */
    public boolean tryMove (Direction dir, boolean forceMove) {
        // On a ship tile the move targets the current tile's own edge in dir. Off a ship, the
        // adjacent world tile is checked through the edge given by DataFiles.oppositeOf(dir).
        Tile currentTile = this.tile;
        if (currentTile == null || world == null) {
            return false;
        }

        Tile targetTile = null;
        Direction targetDir = null;
        boolean found = false;

        if (currentTile.isShipTile()) {
            if (currentTile.hasLink(dir)
                && currentTile.hasWalkway(dir)
                && !currentTile.isBlocked(dir)) {
                found = true;
                targetTile = currentTile;
                targetDir = dir;
            }
        }
        else {
            // A RemoteSector never produces a target, so found stays false there.
            if (world instanceof RemoteSector) {
                // impossible to move out of remote sector
            }
            else {
                Tile neighbour = world.getAdjacentTile(currentTile, dir);
                if (neighbour != null) {
                    Direction dirIncoming = DataFiles.oppositeOf(dir);
                    if (neighbour.hasLink(dirIncoming)
                        && neighbour.hasWalkway(dirIncoming)
                        && !neighbour.isBlocked(dirIncoming)) {
                        found = true;
                        targetTile = neighbour;
                        targetDir = dirIncoming;
                    }
                }
            }
        }

        if (found) {
            return tryMoveTo(targetTile, targetDir, forceMove);
        }
        // When no passable link is found, the method returns true without moving; false comes only
        // from a missing tile or world, or from tryMoveTo.
        return true;
    }

    /**
     * Doors stop entry only when the target ship has door control, its doors are not free, and
     * this crewman's name is not allowed. In that case forceMove turns the attempt into a fight
     * target on that edge and returns true instead of moving.
     */
    protected boolean tryMoveTo (Tile target, Direction targetDir,
        boolean forceMove) {
        if (target == null || targetDir == null) {
            return false;
        }
        if (target.getShip() != null
            && !target.getShip().freeDoors
            && target.getShip().hasDoorControl
            && !target.getShip().isCrewAllowed(name)) {
            if (forceMove) {
                setTargetTile(target.x, target.y, targetDir);
                return true;
            }
            else return false;
        }
        // DataFiles.moveCrew performs the actual transfer onto the target tile, using the entry
        // direction.
        DataFiles.moveCrew(this, world, target, targetDir);
        return true;
    }

    private void updateTargets() {
        // The cooldown ticks on every call, before any early return, so reloading continues even
        // when the crewman does not fire.
        weapon.tickCooldown();

        // Targeting goes on only while the dying field is true and the crewman is not on a ship
        // inside a safe zone.
        if (!dying) {
            return;
        }
        else if (tile != null && tile.getShip() != null
            && tile.getShip().inSafeZone) {
            return;
        }
        // The range is a square box, not a circle: with weapon.range 3 the limit is 144 pixels on
        // each axis, so a target at dx 140 and dy 140 is in range.
        double radarRange = 48 * weapon.range;
        // Shots happen only while IDDLE with a ready weapon. Named crew come first, then the fight
        // target, then the repair target. Each shot returns at once, so at most one projectile is
        // fired per tick.
        if (state == CrewState.IDDLE && weapon.isReady()) {
            if (world != null) {
                if (!targetNames.isEmpty()) {
                    // Looping over a copy lets entries be removed from targetNames inside the loop
                    // without a ConcurrentModificationException.
                    ArrayList<String> names = new ArrayList<>();
                    names.addAll(targetNames);
                    Crewman targetCrew;
                    for (String targetName : names) {
                        targetCrew = null;

                        // A crewman never aims at itself: a target entry equal to its own uid or
                        // name is removed from the set.
                        if (targetName.equals(uid)) {
                            targetNames.remove(uid);
                            continue;
                        }
                        else if (targetName.equals(name)) {
                            targetNames.remove(name);
                            continue;
                        }
                        else {
                            // Crew are looked up before NPCs. Unknown or inactive targets are
                            // skipped, but they stay in the set for later ticks.
                            targetCrew = world.entities.findCrewByName(targetName);
                            if (targetCrew == null) {
                                targetCrew = world.entities.findNpcByName(targetName);
                            }
                            if (targetCrew == null) {
                                continue;
                            }
                            else if (targetCrew.isInactive()) {
                                continue;
                            }
                        }
                        if (Math.abs(position.x - targetCrew.position.x) < radarRange
                            && Math.abs(position.y - targetCrew.position.y) < radarRange) {
                            if (canReachCrew(targetCrew)) {
                                fireAtCrew(targetCrew);
                                return;
                            }
                        }
                    }
                }
                if (fightTarget != null) {
                    if (fightTarget.check()) {
                        clearCrewTarget();
                    }
                    else if (isNearFightTarget()) {
                        fireAtTarget(fightTarget.entity
                            .getEdgePosition(fightTarget.target));
                        return;
                    }
                }

                if (repairTarget != null) {
                    // A repair target whose hp is at or below 0 is dropped instead of being shot.
                    if (repairTarget.hp <= 0) {
                        clearRepairTarget();
                    }
                    else if (isNearRepairTarget()) {
                        fireAtSystem(
                            tile.getShip().getSystemCenter(repairTarget));
                        return;
                    }
                }
            }
        }
    }

    /**
     * True only when the crewman stands on a ship tile belonging to repairTarget, the system
     * center lies inside the square range, and DataFiles.isPathClear reports a clear line.
     */
    public boolean isNearRepairTarget () {
        if (repairTarget != null && tile != null) {
            if (tile.system == repairTarget && tile.getShip() != null) {
                double radarRange = 48 * weapon.range;
                Vector2D targetPos = tile.getShip().getSystemCenter(repairTarget);
                if (Math.abs(position.x - targetPos.x) < radarRange
                    && Math.abs(position.y - targetPos.y) < radarRange) {
                    if (canReachPosition(targetPos)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Measures to the target tile's edge position, using the same square range as updateTargets,
     * then requires a clear path to that edge.
     */
    public boolean isNearFightTarget () {
        if (fightTarget != null) {
            double radarRange = 48 * weapon.range;
            Vector2D targetPos = fightTarget.entity
                .getEdgePosition(fightTarget.target);
            if (Math.abs(position.x - targetPos.x) < radarRange
                && Math.abs(position.y - targetPos.y) < radarRange) {
                if (canReachFightTarget()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canReachPosition (Vector2D target) {
        return DataFiles.isPathClear(world, position, target);
    }

    private boolean canReachFightTarget () {
        return DataFiles.isPathClear(world, position,
            fightTarget.entity, fightTarget.target);
    }

    private boolean canReachCrew (Crewman targetCrew) {
        return DataFiles.isPathClear(world, position, targetCrew.position);
    }

    /**
     * Each fire helper turns toward the aim point, starts the reload so isReady blocks the next
     * shot, and adds the new projectile to the sector's entities.
     */
    private void fireAtSystem (Vector2D position) {
        faceTarget(position);
        weapon.startReload();
        Projectile event = createSystemShot(repairTarget, position);
        world.entities.addEntity(event);
    }

    private void fireAtTarget (Vector2D position) {
        faceTarget(position);
        weapon.startReload();
        Projectile event = createTileShot(fightTarget.entity, fightTarget.target);
        world.entities.addEntity(event);
    }

    private void fireAtCrew (Crewman targetCrew) {
        faceTarget(targetCrew.position);
        weapon.startReload();
        Projectile event = createCrewShot(targetCrew);
        world.entities.addEntity(event);
    }

    /**
     * Only system shots set launched. travelTime is the start-to-target distance truncated to an
     * int, so 100.9 becomes 100.
     */
    private Projectile createSystemShot (ShipSystem system, Vector2D position) {
        Projectile event = createEmptyEvent();
        event.setPosition(position);
        event.launched = true;
        event.buildPath(world);
        event.travelTime = (int) DataFiles.getDistance(event.position, event.target);
        return event;
    }

    /**
     * The weapon creates the projectile at the shooter's position; it is then moved to the edge
     * position and given the tile and direction as owner before its path is built.
     */
    private Projectile createTileShot (Tile tile, Direction dir) {
        Projectile event = createEmptyEvent();
        event.setPosition(tile.getEdgePosition(dir));
        event.setOwner(tile, dir);
        event.buildPath(world);
        event.travelTime = (int) DataFiles.getDistance(event.position, event.target);
        return event;
    }

    /**
     * The target's uid goes onto the projectile through setName, and the shot aims at a copy of
     * the target's current position.
     */
    private Projectile createCrewShot (Crewman targetCrew) {
        Projectile event = createEmptyEvent();
        event.setPosition(targetCrew.position.copy());
        event.setName(targetCrew.uid);
        event.buildPath(world);
        event.travelTime = (int) DataFiles.getDistance(event.position, event.target);
        return event;
    }

    private Projectile createEmptyEvent () {
        return weapon.createProjectile(position.copy());
    }

    /**
     * Faces along the axis with the larger gap, and a tie goes vertical. From (0,0), a target at
     * (10,4) gives RIGHT, (4,4) gives UP because a larger y faces UP, and (3,-3) gives DOWN.
     */
    private void faceTarget (Vector2D position) {
        double deltaX = Math.abs(this.position.x - position.x);
        double deltaY = Math.abs(this.position.y - position.y);
        boolean faceLeft = false;
        boolean faceRight = false;
        boolean faceUp = false;
        boolean faceDown = false;

        if (deltaX > deltaY) {
            if (this.position.x < position.x) {
                faceRight = true;
            }
            else {
                faceLeft = true;
            }
        }
        else {
            if (this.position.y < position.y) {
                faceUp = true;
            }
            else {
                faceDown = true;
            }
        }

        if (faceLeft) {
            this.direction = Direction.LEFT;
        }
        else if (faceRight) {
            this.direction = Direction.RIGHT;
        }
        else if (faceUp) {
            this.direction = Direction.UP;
        }
        else if (faceDown) {
            this.direction = Direction.DOWN;
        }
    }
    /**
     * update calls this each tick while hasDialogue is true and DataFiles has simulation and
     * dialogue enabled.
     */
    public abstract void speak ();

    /**
     *
     * @return true if there is any dialogue to be spoken
     */
    public boolean hasDialogue () {
        // Whitespace-only text counts as no dialogue.
        return dialogue != null && !dialogue.trim().isEmpty();
    }

    /**
     * A burning tile calls applyOxygenRegen, which deals fire damage, but only while simulating.
     * Healing and oxygen refill need an enabled system with full energy, plus access through the
     * ship's free flag, an allowed crew name, or a locked system.
     */
    private void applyTile () {
        if (tile == null)
            return;
        if (tile.fireTimer > 0) {
            if (DataFiles.isSimulating()) {
                applyOxygenRegen();
            }
        }
        if (tile.system != null && !tile.system.disabled
            && tile.system.energyFull) {
            if (tile.system.type == ModuleKind.MEDICAL
                && (tile.getShip().freeMed || tile.getShip()
                    .isCrewAllowed(name) || tile.system.isLocked())) {
                // The medical ratio is added, then truncated and capped: 95 + 7.5 gives 102, which
                // the cap of 100 cuts to 100.
                addHealth(((MedicalSystem) tile.system).getRepairRatio());
            }
            else if (tile.system.type == ModuleKind.OXYGEN
                && (tile.getShip().freeO2 || tile.getShip()
                    .isCrewAllowed(name) || tile.system.isLocked())) {
                // For example, level 90 plus a ratio of 2.5 truncates to 92, capped at
                // race.oxygen.
                oxygenLevel = Math.min((int) (oxygenLevel
                    + ((OxygenSystem) tile.system).getRepairRatio()),
                    race.oxygen);
            }
        }
    }

    public void addHealth (float amount) {
        // Negative amounts lower health with no floor here, unlike takeDamage, which stops at 0.
        this.health = Math.min((int) (health + amount), race.health);
    }

    /**
     * Outside a ship tile, or on a tile without oxygen, oxygenLevel drops by oxygenConsumSpeed per
     * tick and is floored at 0; at 0, every tick deals noOxygenDamage. With level 3 and speed 2,
     * the level goes to 1, then to 0, and damage starts on that second tick.
     */
    private void applyOxygen () {
        if (tile != null && tile.isShipTile() && tile.hasOxygen()) {
            onOxygenOk();
        }
        else {
            oxygenLevel = Math.max(0, oxygenLevel - race.oxygenConsumSpeed);
            if (oxygenLevel <= 0) {
                onOxygenDepleted();
            }
        }
    }
    /**
     * Subclass hook; it does nothing here.
     */
    protected void onOxygenOk () {
    }

    protected void onOxygenDepleted () {
        takeDamage(race.noOxygenDamage);
    }

    protected void applyOxygenRegen () {
        // The damage is fire damage minus fireResistance, never below 0: 5 and 2 give 3, while 2
        // and 5 give 0. takeDamage still runs with 0, which drops the held item.
        takeDamage(Math.max(DataFiles.getFireDamage() - race.fireResistance, 0));
    }

    /**
     * Tile damage is worked off first using repairSpeed. The system's hp is restored with
     * repairAmount only once the damage is no longer positive.
     */
    private void doRepair () {
        if (tile != null) {
            if (tile.damage > 0) {
                tile.damage -= this.repairSpeed();
            }
            else if (tile.system != null) {
                tile.system.repairHp(this.repairAmount());
            }
        }
    }

    private void doFight () {
        if (world != null && tile != null) {
            // The sector's pushTile applies firemanPower at the crewman's position in the
            // direction it faces.
            world.pushTile(this.position, this.direction, this.fightDamage());
        }
    }

    /**
     * The tile is re-resolved from the position on every active tick. It becomes null without a
     * world, which turns off tile effects and door handling in the move methods.
     */
    private void findTile () {
        if (world == null) {
            tile = null;
        }
        else {
            tile = world.getTileAt(this.position);
        }
    }

    /**
     * repairAmount() returns race.repairPower and repairSpeed() returns race.repairAmount;
     * subclasses can override either to scale the work done.
     */
    protected double repairAmount () {
        return race.repairPower;
    }

    protected double repairSpeed () {
        return race.repairAmount;
    }

    protected int fightDamage () {
        return race.firemanPower;
    }

    public boolean isMoving () {
        return inputUp || inputDown || inputLeft || inputRight;
    }

    /**
     * Health at or below 0 makes the crewman DYING. After that, each tick lowers idleTimer from 20
     * to 0, and the following tick calls die, so 21 ticks pass from DYING to DEAD after a fresh
     * reset.
     */
    private void updateIdleTimer () {
        if (isDying()) {
            if (idleTimer > 0) {
                idleTimer--;
            }
            else {
                die();
            }
        }
        else if (!isDead() && health <= 0) {
            this.state = CrewState.DYING;
        }
    }

    /**
     * Sets DEAD directly, without waiting for the timer.
     */
    public void die () {
        this.state = CrewState.DEAD;
    }

    public void setWorld (Sector world) {
        this.world = world;
    }

    public boolean isInactive () {
        return isDead() || isDying();
    }

    public boolean isDead () {
        return this.state == CrewState.DEAD;
    }

    public boolean isDying () {
        return this.state == CrewState.DYING;
    }

    /**
     * Moves in steps of at most 48 pixels, one tile, so no tile boundary is skipped. Each step
     * checks both upper corners of the width-by-height box against the tiles they would enter. On
     * failure the box is snapped just below the blocking edge and the remaining distance is
     * dropped.
     */
    protected void moveUp (double distance) {
        double movedDistance = distance;
        Tile corner1 = null;
        Tile corner2 = null;

        // Probes a point half a tile (24 pixels) beyond the top edge. When that point is in a
        // different tile, tryMove applies link and door rules before stepping.
        Tile shipTile = world.getTileAt(new Vector2D(
            position.x,
            position.y + height / 2 + 24));
        if (tile != null && shipTile != null && (tile.x != shipTile.x
            || tile.y != shipTile.y)) {
            tryMove(Direction.UP); // entering a neighbouring tile
        }
        while (movedDistance > 0) {
            double move = Math.min(movedDistance, 48);
            movedDistance -= move;
            double newY = this.position.y + move;
            // The check row sits 1 pixel inside the new top edge and the columns 1 pixel inside
            // each side, so a box flush against a wall does not count as overlapping it.
            double checkY = newY - 1 + height / 2;
            double fromLeft = position.x + 1 - width / 2;
            double fromRight = position.x - 1 + width / 2;
            boolean moveOk = true;
            corner1 = world.getTileAt(new Vector2D(fromLeft, position.y));
            Tile leftCorner = world.getTileAt(new Vector2D(fromLeft, checkY));
            // A corner crossing into another tile must land on a passage, and both the tile it
            // leaves and the tile it enters must be open on their shared side.
            if (corner1 != null && leftCorner != null
                && (corner1.x != leftCorner.x || corner1.y != leftCorner.y)) {
                if (!leftCorner.isPassage()
                    || !corner1.isOpenTo(Direction.UP)
                    || !leftCorner.isOpenTo(Direction.DOWN)) {
                    moveOk = false;
                }
            }
            // then from right corner
            if (moveOk) {
                corner1 = world.getTileAt(new Vector2D(fromRight, position.y));
                corner2 = world.getTileAt(new Vector2D(fromRight, checkY));
                if (corner1 != null && corner2 != null
                    && (corner1.x != corner2.x || corner1.y != corner2.y)) {
                    if (!corner2.isPassage()
                        || !corner1.isOpenTo(Direction.UP)
                        || !corner2.isOpenTo(Direction.DOWN)) {
                        moveOk = false;
                    }
                }
            }

            // and check if there is connection between left and right
            if (leftCorner != null && corner2 != null && moveOk) {
                // When the two new top corners fall in different columns, those tiles must also be
                // open to each other, so the box cannot slip past a wall between them.
                if (leftCorner.x != corner2.x) { // different tiles
                    if (!leftCorner.isOpenTo(Direction.RIGHT)
                        || !corner2.isOpenTo(Direction.LEFT)) {
                        moveOk = false;
                    }
                }
            }
            if (!moveOk) {
                // The row is converted with world.getHeight() - row. With a world height of 10,
                // row 3 and a box height of 24, this gives 7 * 48 - 1 - 12 = 323, which puts the
                // top edge at 335, one pixel below 336.
                newY = (world.getHeight() - corner1.y) * 48 - 1 - height / 2;
                movedDistance = 0;
            }
            this.position.y = newY;
        }
    }

    /**
     * Mirrors moveUp for the bottom edge: it probes below the box, and on failure it clamps the
     * bottom edge one pixel above the current row's lower boundary.
     */
    protected void moveDown (double distance) {
        double movedDistance = distance;
        Tile corner1 = null;
        Tile corner2 = null;
        Tile shipTile = world.getTileAt(new Vector2D(
            position.x,
            position.y - height / 2 - 24));
        if (tile != null && shipTile != null && (tile.x != shipTile.x
            || tile.y != shipTile.y)) {
            tryMove(Direction.DOWN); // entering a neighbouring tile
        }

        while (movedDistance > 0) {
            double move = Math.min(movedDistance, 48);
            movedDistance -= move;
            double newY = position.y - move;
            double checkY = newY + 1 - height / 2;
            double fromLeft = position.x + 1 - width / 2;
            double fromRight = position.x - 1 + width / 2;
            boolean moveOk = true;

            // check conditions for left corner
            corner1 = world.getTileAt(new Vector2D(fromLeft, position.y));
            Tile leftCorner = world.getTileAt(new Vector2D(fromLeft, checkY));
            if (corner1 != null && leftCorner != null
                && (corner1.x != leftCorner.x || corner1.y != leftCorner.y)) {
                if (!leftCorner.isPassage()
                    || !corner1.isOpenTo(Direction.DOWN)
                    || !leftCorner.isOpenTo(Direction.UP)) {
                    moveOk = false;
                }
            }
            // then from right corner
            if (moveOk) {
                corner1 = world.getTileAt(new Vector2D(fromRight, position.y));
                corner2 = world.getTileAt(new Vector2D(fromRight, checkY));
                if (corner1 != null && corner2 != null
                    && (corner1.x != corner2.x || corner1.y != corner2.y)) {
                    if (!corner2.isPassage()
                        || !corner1.isOpenTo(Direction.DOWN)
                        || !corner2.isOpenTo(Direction.UP)) {
                        moveOk = false;
                    }
                }
            }
            // and check if there is connection between left and right
            if (leftCorner != null && corner2 != null && moveOk) {
                if (leftCorner.x != corner2.x) { // different tiles
                    if (!leftCorner.isOpenTo(Direction.RIGHT)
                        || !corner2.isOpenTo(Direction.LEFT)) {
                        moveOk = false;
                    }
                }
            }

            if (!moveOk) {
                // With a world height of 10, row 3 and a box height of 24, this gives 6 * 48 + 1 +
                // 12 = 301, which puts the bottom edge at 289, one pixel above 288.
                newY = (world.getHeight() - corner1.y - 1) * 48 + 1 + height / 2;
                movedDistance = 0;
            }
            this.position.y = newY;
        }
    }

    /**
     * Uses the same stepping scheme along x, where a column maps to x = column * 48; it checks the
     * box's top and bottom rows at the new right edge.
     */
    protected void moveRight (double distance) {
        double movedDistance = distance;
        Tile corner1 = null;
        Tile corner2 = null;
        Tile shipTile = world.getTileAt(new Vector2D(
            position.x + width / 2 + 24,
            position.y));
        if (tile != null && shipTile != null && (tile.x != shipTile.x
            || tile.y != shipTile.y)) {
            tryMove(Direction.RIGHT); // entering a neighbouring tile
        }
        while (movedDistance > 0) {
            double move = Math.min(movedDistance, 48);
            movedDistance -= move;
            double newX = position.x + move;
            double checkX = newX - 1 + width / 2;
            // fromTop and fromBottom sit 1 pixel inside the box's upper and lower edges.
            double fromTop = position.y - 1 + height / 2;
            double fromBottom = position.y + 1 - height / 2;
            boolean moveOk = true;

            // check conditions for top corner
            corner1 = world.getTileAt(new Vector2D(position.x, fromTop));
            Tile topCorner = world.getTileAt(new Vector2D(checkX, fromTop));
            if (corner1 != null && topCorner != null
                && (corner1.x != topCorner.x || corner1.y != topCorner.y)) {
                if (!topCorner.isPassage()
                    || !corner1.isOpenTo(Direction.RIGHT)
                    || !topCorner.isOpenTo(Direction.LEFT)) {
                    moveOk = false;
                }
            }
            // then from bottom corner
            if (moveOk) {
                corner1 = world.getTileAt(new Vector2D(position.x, fromBottom));
                corner2 = world.getTileAt(new Vector2D(checkX, fromBottom));
                if (corner1 != null && corner2 != null
                    && (corner1.x != corner2.x || corner1.y != corner2.y)) {
                    if (!corner2.isPassage()
                        || !corner1.isOpenTo(Direction.RIGHT)
                        || !corner2.isOpenTo(Direction.LEFT)) {
                        moveOk = false;
                    }
                }
            }
            // and check if there is connection between top and bottom
            if (topCorner != null && corner2 != null && moveOk) {
                if (topCorner.y != corner2.y) { // different tiles
                    if (!topCorner.isOpenTo(Direction.DOWN)
                        || !corner2.isOpenTo(Direction.UP)) {
                        moveOk = false;
                    }
                }
            }

            if (!moveOk) {
                // With column 4 and width 24, this gives 5 * 48 - 1 - 12 = 227, so the right edge
                // stops at 239, just left of x = 240.
                newX = (corner1.x + 1) * 48 - 1 - width / 2;
                movedDistance = 0;
            }
            this.position.x = newX;
        }
    }

    protected void moveLeft (double distance) {
        double movedDistance = distance;
        Tile corner1 = null;
        Tile corner2 = null;
        Tile shipTile = world.getTileAt(new Vector2D(
            position.x - width / 2 - 24,
            position.y));
        if (tile != null && shipTile != null && (tile.x != shipTile.x
            || tile.y != shipTile.y)) {
            tryMove(Direction.LEFT); // entering a neighbouring tile
        }

        while (movedDistance > 0) {
            double move = Math.min(movedDistance, 48);
            movedDistance -= move;
            double newX = position.x - move;
            double checkX = newX + 1 - width / 2;
            double fromTop = position.y - 1 + height / 2;
            double fromBottom = position.y + 1 - height / 2;
            boolean moveOk = true;

            // check conditions for top corner
            corner1 = world.getTileAt(new Vector2D(position.x, fromTop));
            Tile topCorner = world.getTileAt(new Vector2D(checkX, fromTop));
            if (corner1 != null && topCorner != null 
                && (corner1.x != topCorner.x || corner1.y != topCorner.y)) {
                if (!topCorner.isPassage()
                    || !corner1.isOpenTo(Direction.LEFT)
                    || !topCorner.isOpenTo(Direction.RIGHT)) {
                    moveOk = false;
                }
            }
            // then from bottom corner
            if (moveOk) {
                corner1 = world.getTileAt(new Vector2D(position.x, fromBottom));
                corner2 = world.getTileAt(new Vector2D(checkX, fromBottom));
                if (corner1 != null && corner2 != null
                    && (corner1.x != corner2.x || corner1.y != corner2.y)) {
                    if (!corner2.isPassage()
                        || !corner1.isOpenTo(Direction.LEFT)
                        || !corner2.isOpenTo(Direction.RIGHT)) {
                        moveOk = false;
                    }
                }
            }
            // and check if there is connection between top and bottom
            if (topCorner != null && corner2 != null && moveOk) {
                if (topCorner.y != corner2.y) { // different tiles
                    if (!topCorner.isOpenTo(Direction.DOWN)
                        || !corner2.isOpenTo(Direction.UP)) {
                        moveOk = false;
                    }
                }
            }

            if (!moveOk) {
                // With column 4 and width 24, this gives 4 * 48 + 1 + 12 = 205, so the left edge
                // stops at 193, just right of x = 192.
                newX = corner1.x * 48 + 1 + width / 2;
                movedDistance = 0;
            }
            this.position.x = newX;
        }
    }

    /**
     * Movement stops on the next update, but state keeps its value, for example WALKING, until
     * something else sets it.
     */
    public void clearInputs () {
        inputUp = false;
        inputDown = false;
        inputLeft = false;
        inputRight = false;
    }

    /**
     * The input flags are independent, so opposite directions can be held together and both moves
     * run in the same update.
     */
    public void startMoveLeft () {
        inputLeft = true;
    }

    public void startMoveRight () {
        inputRight = true;
    }

    public void startMoveUp () {
        inputUp = true;
    }

    public void startMoveDown () {
        inputDown = true;
    }

    public void stopMoveLeft () {
        inputLeft = false;
    }

    public void stopMoveRight () {
        inputRight = false;
    }

    public void stopMoveUp () {
        inputUp = false;
    }

    public void stopMoveDown () {
        inputDown = false;
    }

    /**
     * Writes one KEY=value line per field to data.dat in the given folder, creating the folder
     * first and replacing any existing file. SPAWN_SHIP, SPAWN_STATION, DIALOGUE and
     * REMOTE_DIALOGUE lines appear only when set, and one AI line is written per aiList entry, in
     * order. Failures are logged to the global logger and not rethrown.
     */
    public void saveToFile (String sectorFolderPath) {
        File dir = new File(sectorFolderPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                java.util.logging.Logger.getGlobal().info(
                    "Could not create dir "+dir);
                return;
            }
        }
        String fileName = sectorFolderPath+"/data.dat";
                
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(fileName);
            // LOC holds the sector as x:y, for example 2:5; POS does the same with the position
            // doubles, for example 12.0:36.5.
            String sector = this.world.sectorX+":"+this.world.sectorY;
            // Each line ends with the platform line separator, and getBytes() encodes the text in
            // the default charset.
            out.write(("NAME="+this.name
                +System.getProperty("line.separator")).getBytes());
            out.write(("WEAPON="+this.weapon.name
                +System.getProperty("line.separator")).getBytes());
            out.write(("LOC="+sector
                +System.getProperty("line.separator")).getBytes());
            out.write(("POS="+position.x+":"+position.y
                +System.getProperty("line.separator")).getBytes());
            out.write(("RACE="+this.race.name
                +System.getProperty("line.separator")).getBytes());
            out.write(("HPOINTS="+this.health
                +System.getProperty("line.separator")).getBytes());
            if (this.spawnShip != null) {
                out.write(("SPAWN_SHIP="+this.spawnShip.serialize()
                    +System.getProperty("line.separator")).getBytes());
            }
            if (this.spawnStation != null) {
                out.write(("SPAWN_STATION="+this.spawnStation.serialize()
                    +System.getProperty("line.separator")).getBytes());
            }
            out.write(("MONEY="+this.money
                +System.getProperty("line.separator")).getBytes());
            for (NpcBehavior ai : aiList) {
                out.write(("AI="+ai.serializeType()
                    +ai.serializeParams()
                    +System.getProperty("line.separator")).getBytes());
            }
            if (this.dialogueMain != null) {
                out.write(("DIALOGUE="+this.dialogueMain.text
                    +System.getProperty("line.separator")).getBytes());
            }
            if (this.dialogueRemote != null) {
                out.write(("REMOTE_DIALOGUE="+this.dialogueRemote.text
                    +System.getProperty("line.separator")).getBytes());
            }
            
            out.flush();
        }
        catch (IOException ex) {
            java.util.logging.Logger.getGlobal().info(ex.getMessage());
        }
        finally {
            // The stream is closed even after a write failure, and an error while closing is only
            // logged.
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException ex) {
                    java.util.logging.Logger.getGlobal().info(ex.getMessage());
                }
                out = null;
            }
        }
    }

    public abstract void onSpawn ();

    /**
     * Ignored entirely inside a safe zone. Health stops at 0, and money is lost only when damage
     * overshoots: health 10 taking 10 leaves 0 with money kept. Any call outside a safe zone drops
     * the held item, even with 0 damage.
     */
    public void takeDamage (int damage) {
        // safezones
        if (tile != null && tile.getShip() != null && tile.getShip().inSafeZone) {
            return;
        }
        health -= damage;
        if (health < 0) {
            health = 0;
            this.money = 0; // lose money if killed
        }
        clearHoldItem();
    }

    public void clearHoldItem () {
        if (holdItem == null)
            return;
        holdItem.owner = null;
        holdItem = null;
    }

    /**
     * Releases the previous item's owner link first, so only the new item points back at this
     * crewman; item must be non-null.
     */
    public void holdItemSet (Debris item) {
        if (holdItem != null) {
            clearHoldItem();
        }
        holdItem = item;
        item.owner = this;
     }

    /**
     * Restores health, oxygen, money, state and the dying timer. Position, weapon, AIs, targets
     * and the held item are left unchanged.
     */
    public void reset () {
        health = race.health;
        oxygenLevel = race.oxygen;
        money = 0;
        state = CrewState.IDDLE;
        idleTimer = 20;
    }

    public void kill () {
        // Overshooting by one drives health to -1, which takeDamage clamps to 0 while zeroing
        // money; inside a safe zone nothing happens.
        takeDamage(health+1);
    }

    /**
     * Records the controller's sector, the spawnKey and the ship name. A null ship, or one without
     * a controller, leaves the previous entry unchanged.
     */
    public void setSpawnShip (Ship ship) {
        if (ship == null || ship.controller == null) {
            return;
        }
        else {
            spawnShip = new SectorEntry(new Point(
                ship.controller.sectorX, ship.controller.sectorY),
                ship.spawnKey, ship.name);
        }
    }

    public void setSpawnStation (Ship ship) {
        if (ship == null || ship.controller == null) {
            return;
        }
        else {
            spawnStation = new SectorEntry(new Point(
                ship.controller.sectorX, ship.controller.sectorY),
                ship.spawnKey, ship.name);
        }
    }

    public void removeMoney (int amount) {
        // Never goes below 0: 30 minus 50 leaves 0.
        money = Math.max(0, money - amount);
    }

    public void addMoney (int amount) {
        // No upper cap, and a negative amount lowers money with no floor.
        money += amount;
    }

    @Override
    public void onUpdate () {
    }

    /**
     * Registers the given instance itself and sets this crewman as its host; null is ignored.
     */
    public void addAi (NpcBehavior ai) {
        if (ai != null) {
            ai.setHost(this);
            this.aiList.add(ai);
        }
    }

    /**
     * For each non-null entry, the object returned by aiIdParam() gets this host and is added; the
     * list must be non-null.
     */
    public void addAis (ArrayList<NpcBehavior> ais) {
        for (NpcBehavior ai : ais) {
            if (ai != null) {
                NpcBehavior aiCopy = ai.aiIdParam();
                aiCopy.setHost(this);
                this.aiList.add(aiCopy);
            }
        }
    }

    /**
     * Skipped entirely while inactive or while dialogue text is present.
     */
    public void updateAi () {
        if (isInactive())
            return;
        else if (hasDialogue()) {
            return; // skip all AIs while talking
        }
        int i;
        NpcBehavior ai;
        boolean block = false;
        // Walks aiList in order. Entries that cannot run are skipped, each available one becomes
        // currentAi, and once a blocking one is chosen every later entry is only ticked. With A
        // available and non-blocking, B blocking, then C, currentAi ends as B and C only ticks.
        for (i = 0; i < aiList.size(); i++) {
            ai = aiList.get(i);
            if (block) { // a blocking AI already ran
                ai.tick(); // keep time updating
            }
            else if (!ai.canRun())
                continue;
            else if (ai.isAvailable()) {
                currentAi = ai;
                block = ai.isBlocking();
            }
        }
        // When no blocking AI was chosen this tick, movement, repair and firefighting are stopped;
        // an empty list leaves the crewman untouched.
        if (aiList.size() > 0 && !block) {
            stopAi();
        }
    }

    public void stopAi () {
        if (isInactive())
            return;
        clearInputs(); // stop movement
        stopFightingIfActive();
        stopRepairingIfActive();
    }

    public void startRepairing () {
        // Refused while inactive or while any movement input is held.
        if (!isInactive() && !this.isMoving()) {
            state = CrewState.REPAIRING;
        }
    }

    public void stopRepairingIfActive () {
        if (!isInactive() && state == CrewState.REPAIRING) {
            becomeIdle();
        }
    }

    public void becomeIdle () {
        // Does nothing once DYING or DEAD, so the death sequence cannot be undone here.
        if (isInactive())
            return;
        state = CrewState.IDDLE;
    }

    public void startFighting () {
        if (!isInactive() && !this.isMoving()) {
            state = CrewState.FIGHTING_FIRE;
        }
    }

    public void stopFightingIfActive () {
        if (!isInactive() && state == CrewState.FIGHTING_FIRE) {
            becomeIdle();
        }
    }

    public void startUsingSystem () {
        if (isInactive())
            return;
        // Clears inputs and ends repair or firefighting before the state switches.
        stopAi(); // stop movement
        state = CrewState.USING_SYSTEM;
    }

    public void setDialogue (String text) {
        // text must be non-null. It is trimmed and movement stops, and because updateAi skips
        // while dialogue is present, the crewman stays still until clearDialogue.
        stopAi();
        dialogue = text.trim();
    }

    public void clearDialogue () {
        dialogue = null;
    }

    /**
     * Returns matches in aiList order in a new list; an empty types list gives an empty result.
     */
    public List<NpcBehavior> findAisByType (List<AiType> types) {
        List<NpcBehavior> ais = new ArrayList<>();
        int i;
        NpcBehavior ai;
        for (i = 0; i < aiList.size(); i++) {
            ai = aiList.get(i);
            if (types.contains(ai.aiType)) {
                ais.add(ai);
            }
        }
        return ais;
    }

    public List<NpcBehavior> findAisByType (AiType type) {
        return findAisByType(Arrays.asList(type));
    }

    public void clearTargets () {
        targetNames.clear();
    }

    public void addTarget (String name) {
        targetNames.add(name);
    }

    public void removeTarget (String name) {
        targetNames.remove(name);
    }

    public void clearCrewTarget () {
        fightTarget = null;
    }

    public void clearRepairTarget () {
        repairTarget = null;
    }

    /**
     * Acts as a toggle. Choosing the current target edge again, or the same wall seen from the
     * neighbouring tile through oppositeOf, clears the target. Otherwise the target changes only
     * when the tile exists and its edge in dir is not blocked; if not, the old target stays.
     */
    public void setTargetTile (int x, int y, Direction dir) {
        if (fightTarget != null) {
            Tile neighbour = world.getNeighbourTile(fightTarget.entity.x, fightTarget.entity.y, fightTarget.target);
            if ((fightTarget.entity.x == x && fightTarget.entity.y == y && fightTarget.target == dir
                || (neighbour != null && neighbour.x == x && neighbour.y == y
                && DataFiles.oppositeOf(fightTarget.target) == dir))) {
                clearCrewTarget();
                return;
            }
        }
        Tile tile = world.getTile(x, y);
        if (tile == null || tile.isBlocked(dir)) {
            return;
        }
        fightTarget = new Trigger(tile, dir);
    }

    /**
     * Uses the same square range and clear-path test as updateTargets, but looks mobs up before
     * players through findMob and getPlayer. It returns true at the first reachable active target.
     */
    public boolean hasNearbyTarget () {
        if (world == null) {
            return false;
        }
        ArrayList<String> names = new ArrayList<>();
        names.addAll(targetNames);
        Crewman targetCrew;
        double radarRange = 48 * weapon.range;

        for (String targetName : names) {
            targetCrew = world.findMob(targetName);
            if (targetCrew == null) {
                targetCrew = world.getPlayer(targetName);
            }

            if (targetCrew == null) {
                continue;
            }
            else if (targetCrew.isInactive()) {
                continue;
            }

            if (Math.abs(position.x - targetCrew.position.x) < radarRange
                && Math.abs(position.y - targetCrew.position.y) < radarRange) {
                if (DataFiles.isPathClear(world, position, targetCrew.position)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when no tile is known. Otherwise it checks that the position, as a Point, is among the
     * points the tile reports as occupied by this crewman.
     */
    public boolean isOnTile () {
        boolean onTileArea = true;
        if (tile != null) {
            onTileArea = tile.getOccupiedPoints(this)
                .contains(position.toPoint());
        }
        return onTileArea;
    }

    public void updateAis () {
        // Ticks every AI unconditionally, unlike updateAi, which chooses one.
        for (int i = 0; i < this.aiList.size(); i++)
            aiList.get(i).tick();
    }

    public void broadcastPosition () {
        // Nothing is sent when DataFiles is offline or there is no world.
        if (DataFiles.offline || world == null)
            return;
        // notify players online
        for (Player client : this.world.getPlayers()) {
            DataFiles.broadcaster.sendPosition(client, this.uid, this.position);
        }
    }

    /**
     * Each value is sent only when it differs from its cached copy. The direction cache is updated
     * even when isFirstChangeAllowed blocks the send, so a blocked change is not retried.
     */
    protected void sendStateUpdates () { // syncronize client
        if (lastState != state.code) {
            lastState = state.code;
            sendUpdate(MSG_STATE, lastState); 
        }

        if (lastDirection != direction.code) {
            lastDirection = direction.code;
            if (isFirstChangeAllowed())
                sendUpdate(MSG_DIRECTION, lastDirection);
        }

        if (lastHealth != health) {
            lastHealth = health;
            sendUpdate(MSG_HEALTH, lastHealth);
        }

        // For example, 30 of 120 gives 25. A race oxygen of 0 turns this into 0/0 = NaN, cast to
        // 0, or into x/0 = Infinity, cast to Integer.MAX_VALUE.
        int oxygenPercent = (int)(((double) oxygenLevel / (double) race.oxygen) * 100);
        if (lastOxygenPercent != oxygenPercent) {
            lastOxygenPercent = oxygenPercent;
            sendUpdate(MSG_OXYGEN_PERCENT, lastOxygenPercent);
        }

        boolean boolVal = dialogueMain != null;
        if (lastDialogueFlag != boolVal) {
            lastDialogueFlag = boolVal;
            sendUpdate(MSG_FLAG_TWO, lastDialogueFlag);
        }

        boolVal = dialogueRemote != null;
        if (lastRemoteDialogueFlag != boolVal) {
            lastRemoteDialogueFlag = boolVal;
            sendUpdate(MSG_FLAG_THREE, lastRemoteDialogueFlag);
        }

        // The dying field, not the DYING state, drives this alert flag.
        if (lastAlertFlag != dying) {
            lastAlertFlag = dying;
            sendUpdate(MSG_FLAG_FOUR, lastAlertFlag);
        }
    }

    protected void sendUpdate (int fieldId, Object value) {
        sendUpdateTo(fieldId, value, false);
    }

    protected void sendUpdateTo (int fieldId, Object value, boolean forceSend) {
        // forceSend is passed through to the broadcaster for each player in the sector; with no
        // world, nothing is sent.
        if (world == null)
            return;
        for (Player client : world.getPlayers()) {
            sendUpdateToClient(client, fieldId, value, forceSend);
        }
    }

    protected void sendUpdateToClient (Player target, int fieldId, Object value, boolean forceSend) {
        DataFiles.broadcaster.sendField(target, fireCounter, uid, fieldId, value, forceSend);
    }

    public boolean hasAiOfType (AiType type) {
        for (NpcBehavior ai : aiList)
            if (ai.aiType == type)
                return true;
        return false;
    }

    public boolean hasMovedSincePosition () {
        // Exact double comparison, so any sub-pixel change counts as movement.
        return !(lastPosition.x == position.x &&
                 lastPosition.y == position.y);
    }

    public void savePosition () {
        lastPosition.x = position.x;
        lastPosition.y = position.y;
    }

    public void sendPositionUpdate () {
        // Refreshes lastPosition first, so hasMovedSincePosition reads false until the next move,
        // then force-sends the x:y string under MSG_STATE.
        savePosition();
        sendUpdateTo(MSG_STATE, lastPosition.x+":"+lastPosition.y, true);
    }

    protected boolean isFirstChangeAllowed () {
        // Subclasses can return false to stop direction broadcasts.
        return true;
    }

    public Ship getTile () {
        // Returns the ship that owns the current tile, or null when there is no tile.
        return tile == null ? null : tile.getShip();
    }

    public ShipSystem getTileRace () {
        // Returns the ship system on the current tile, or null when there is no tile.
        return tile == null ? null : tile.system;
    }
}
