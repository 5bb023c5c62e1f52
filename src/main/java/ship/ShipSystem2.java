/*
 * Base model for a module placed on a ship's grid, holding its size and position, hitpoints,
 * charge and energy, countdown timers and install rules. Subclasses set category in their
 * constructors and implement createBlank, usually starting from copyTo. Configuration arrives
 * through loadConfig, which feeds each key=value line to setParameter. After the owner ship is
 * set, init picks a sprite layout from the sides of the covered cells and fills hp. Each tick
 * handles destruction and recovery and runs updateState, and the fields written by stateString are
 * read back by loadState in the same order.
 */
package ship;

import java.util.ArrayList;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelBase;
import tk.renvivex.spaceteamserver.Vector2;

/**
 * Base class for ship systems. Handles state, energy/charge, and grid layout.
 */
public abstract class ShipSystem2 extends ModelBase {

    public static final int GRID_COLS = 6;
    public static final int GRID_ROWS = 6;
    public static final int SLOT_COUNT = 11;

    /**
     * Shorthands for the directions passed to Cell.isAllOpen in computeLayoutIndex.
     */
    private static final Direction2 DIR_UP = Direction2.UP;
    private static final Direction2 DIR_DOWN = Direction2.DOWN;

    private static final Direction2 DIR_LEFT = Direction2.LEFT;
    private static final Direction2 DIR_RIGHT = Direction2.RIGHT;

    // Basic metadata
    public String key;              // Unique model key
    public SystemType category;   // System category

    // Grid placement
    public int gridX;               // Grid X position
    public int gridY;               // Grid Y position
    public int width = 1;           // Width in cells
    public int height = 1;          // Height in cells

    // Durability / energy state
    public int maxHp = 1000;        // Max hitpoints
    /**
     * -1 means not yet set; init and the HP parameter replace it with maxHp.
     */
    public int hp = -1;             // Current hitpoints
    /**
     * Set by queueFireDamage and consumed by the next updateState.
     */
    private boolean pendingFireDamage;
    public boolean destroyed;       // Is system destroyed
    public Ship2 ship;            // Owner ship
    /**
     * Ticks of queued charging, raised by queueCharge and counted down by tickTimers.
     */
    public int pendingCharge;
    public int maxCharge = 0;       // Max charge capacity
    public int charge = 0;          // Current charge
    public int maxEnergy = 0;       // Max energy capacity
    public int energy = 0;          // Current energy
    public double repairRate = 1.0; // Repair multiplier

    // Rendering helpers
    public int layoutIndex = 0;     // Chosen sprite layout index
    public boolean alwaysRefresh = false;
    public boolean alwaysOn;        // works straight from its charge, stores no energy
    public boolean allowedInSpecial; // still charged in special sectors
    /**
     * Set by tick when energy equals maxEnergy; cleared by destroy and clearFull.
     */
    public boolean charged;

    // Repair / charging helpers
    public double minHpRatio = 0.8;
    /**
     * CargoSystem.createBlank copies its cargo instead of randomising it when this is set.
     */
    public boolean copyContents;
    public int price;
    public int cooldown;           // Cooldown ticks
    /**
     * Ticks until a reload completes; set by startReload and counted down by tickTimers.
     */
    private int reloadTimer;

    // Install / uninstall rules
    public boolean breakOnUninstall;
    public boolean noUninstall;
    public boolean noInstall;

    // Inventory metadata
    public int rarity;

    // Save/sync helpers
    private boolean changed;
    private String lastState;

    // Hacking rules
    public boolean unhackable;
    public int hackWalls = 1;

    /**
     * Multiplier used by recalcEnergy; -1 until a TIME parameter is read.
     */
    public double time = -1.0;

    /**
     * Every system is tagged with the SHIP_SYSTEM target group.
     */
    public ShipSystem2() {
        group = TargetKind.SHIP_SYSTEM;
    }

    /**
     * Call this after ship is set, because computeLayoutIndex needs the owner; a negative hp, the
     * unset default, becomes maxHp.
     */
    public void init() {
        computeLayoutIndex();

        if (hp < 0) hp = maxHp;
    }

    /**
     * Picks a sprite index from the shape and from which sides isAllOpen reports for the covered
     * cells. A 2x2 system gets 37 to 70, width 2 with any other height gets 1 to 18, and height 2
     * with any other width gets 19 to 36. Any other shape, a missing cell or no matching pattern
     * gets 0. Checks run broadly from more open sides to fewer, and the first match wins, so
     * reordering them changes the results.
     */
    public void computeLayoutIndex() {
        if (ship == null) {
            if (key != null) Logger.getGlobal().info(key + " system has no owner, so no layout");
            return;
        }
        // capacitors and shipyards always use the default layout
        if (category == SystemType.CAPACITOR || category == SystemType.SHIPYARD) {
            layoutIndex = 0; // single layout
            return;
        }
        // 2x2 systems
        if (width == 2 && height == 2) {
            Cell topLeft     = ship.getCell(gridX, gridY);
            Cell topRight    = ship.getCell(gridX + 1, gridY);
            Cell bottomLeft  = ship.getCell(gridX, gridY + 1);
            Cell bottomRight = ship.getCell(gridX + 1, gridY + 1);
            if (topLeft == null || topRight == null || bottomLeft == null || bottomRight == null) {
                layoutIndex = 0; // failsafe
                return;
            }
            if (topLeft.isAllOpen(DIR_UP, DIR_LEFT) && topRight.isAllOpen(DIR_UP) && bottomRight.isAllOpen(DIR_RIGHT, DIR_DOWN)) {
                layoutIndex = 37;
                return;
            }
            if (topLeft.isAllOpen(DIR_UP) && topRight.isAllOpen(DIR_UP, DIR_RIGHT) && bottomLeft.isAllOpen(DIR_LEFT, DIR_DOWN)) {
                layoutIndex = 38;
                return;
            }
            if (topRight.isAllOpen(DIR_UP, DIR_RIGHT) && bottomLeft.isAllOpen(DIR_LEFT, DIR_DOWN) && bottomRight.isAllOpen(DIR_DOWN)) {
                layoutIndex = 39;
                return;
            }
            if (topLeft.isAllOpen(DIR_UP, DIR_LEFT) && bottomLeft.isAllOpen(DIR_DOWN) && bottomRight.isAllOpen(DIR_DOWN, DIR_RIGHT)) {
                layoutIndex = 40;
                return;
            }
            if (topLeft.isAllOpen(DIR_UP, DIR_LEFT) && bottomLeft.isAllOpen(DIR_LEFT) && bottomRight.isAllOpen(DIR_RIGHT, DIR_DOWN)) {
                layoutIndex = 41;
                return;
            }
            if (topLeft.isAllOpen(DIR_LEFT) && topRight.isAllOpen(DIR_RIGHT, DIR_UP) && bottomLeft.isAllOpen(DIR_LEFT, DIR_DOWN)) {
                layoutIndex = 42;
                return;
            }
            if (bottomRight.isAllOpen(DIR_RIGHT) && topRight.isAllOpen(DIR_RIGHT, DIR_UP) && bottomLeft.isAllOpen(DIR_LEFT, DIR_DOWN)) {
                layoutIndex = 43;
                return;
            }
            if (topLeft.isAllOpen(DIR_LEFT, DIR_UP) && topRight.isAllOpen(DIR_RIGHT) && bottomRight.isAllOpen(DIR_RIGHT, DIR_DOWN)) {
                layoutIndex = 44;
                return;
            }
            // A cell open on more sides also satisfies these narrower checks, so four cells that
            // are all open up reach 45 only if none of 37 to 44 matched first.
            if (topLeft.isAllOpen(DIR_UP) && topRight.isAllOpen(DIR_UP) && bottomLeft.isAllOpen(DIR_DOWN) && bottomRight.isAllOpen(DIR_DOWN)) {
                layoutIndex = 45;
                return;
            }
            if (topLeft.isAllOpen(DIR_LEFT) && topRight.isAllOpen(DIR_RIGHT) && bottomLeft.isAllOpen(DIR_LEFT) && bottomRight.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 46;
                return;
            }
            if (topLeft.isAllOpen(DIR_LEFT) && bottomLeft.isAllOpen(DIR_LEFT, DIR_DOWN)) {
                layoutIndex = 47;
                return;
            }
            if (topRight.isAllOpen(DIR_RIGHT) && bottomRight.isAllOpen(DIR_RIGHT, DIR_DOWN)) {
                layoutIndex = 48;
                return;
            }
            if (topLeft.isAllOpen(DIR_LEFT, DIR_UP) && bottomLeft.isAllOpen(DIR_LEFT)) {
                layoutIndex = 49;
                return;
            }
            if (topRight.isAllOpen(DIR_RIGHT, DIR_UP) && bottomRight.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 50;
                return;
            }
            if (bottomLeft.isAllOpen(DIR_DOWN) && bottomRight.isAllOpen(DIR_DOWN, DIR_RIGHT)) {
                layoutIndex = 51;
                return;
            }
            if (topLeft.isAllOpen(DIR_UP) && topRight.isAllOpen(DIR_UP, DIR_RIGHT)) {
                layoutIndex = 52;
                return;
            }
            if (topLeft.isAllOpen(DIR_LEFT, DIR_UP) && topRight.isAllOpen(DIR_UP)) {
                layoutIndex = 53;
                return;
            }
            if (bottomLeft.isAllOpen(DIR_LEFT, DIR_DOWN) && bottomRight.isAllOpen(DIR_DOWN)) {
                layoutIndex = 54;
                return;
            }
            // single side exit
            if (topLeft.isAllOpen(DIR_UP) && topRight.isAllOpen(DIR_UP)) {
                layoutIndex = 55;
                return;
            }
            if (bottomLeft.isAllOpen(DIR_DOWN) && bottomRight.isAllOpen(DIR_DOWN)) {
                layoutIndex = 56;
                return;
            }
            if (topLeft.isAllOpen(DIR_LEFT) && bottomLeft.isAllOpen(DIR_LEFT)) {
                layoutIndex = 57;
                return;
            }
            if (topRight.isAllOpen(DIR_RIGHT) && bottomRight.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 58;
                return;
            }
            // single corner exit
            if (topLeft.isAllOpen(DIR_UP, DIR_LEFT)) {
                layoutIndex = 59;
                return;
            }
            if (topRight.isAllOpen(DIR_UP, DIR_RIGHT)) {
                layoutIndex = 60;
                return;
            }
            if (bottomLeft.isAllOpen(DIR_DOWN, DIR_LEFT)) {
                layoutIndex = 61;
                return;
            }
            if (bottomRight.isAllOpen(DIR_DOWN, DIR_RIGHT)) {
                layoutIndex = 62;
                return;
            }
            // single cell, single side exit
            if (topLeft.isAllOpen(DIR_LEFT)) {
                layoutIndex = 63;

                return;
            }
            if (bottomLeft.isAllOpen(DIR_LEFT)) {
                layoutIndex = 64;

                return;
            }
            if (topRight.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 65;

                return;
            }
            if (bottomRight.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 66;

                return;
            }
            if (topLeft.isAllOpen(DIR_UP)) {
                layoutIndex = 67;

                return;
            }
            if (topRight.isAllOpen(DIR_UP)) {
                layoutIndex = 68;

                return;
            }
            if (bottomLeft.isAllOpen(DIR_DOWN)) {
                layoutIndex = 69;

                return;
            }
            if (bottomRight.isAllOpen(DIR_DOWN)) {
                layoutIndex = 70;

                return;
            }
        } else if (width == 2) {
            Cell left = ship.getCell(gridX, gridY);
            Cell right = ship.getCell(gridX + 1, gridY);
            if (left == null || right == null) {
                layoutIndex = 0; // failsafe

                return;
            }
            // Example: both cells open up and down gives 1; both open only up gives 2.
            if (left.isAllOpen(DIR_UP, DIR_DOWN) && right.isAllOpen(DIR_UP, DIR_DOWN)) {
                layoutIndex = 1;
                return;
            }
            // single side exit
            if (left.isAllOpen(DIR_UP) && right.isAllOpen(DIR_UP)) {
                layoutIndex = 2;
                return;
            }
            if (left.isAllOpen(DIR_DOWN) && right.isAllOpen(DIR_DOWN)) {
                layoutIndex = 3;
                return;
            }
            if (left.isAllOpen(DIR_LEFT) && left.isAllOpen(DIR_UP) && left.isAllOpen(DIR_DOWN)) {
                layoutIndex = 4;
                return;
            }
            if (right.isAllOpen(DIR_RIGHT) && right.isAllOpen(DIR_UP) && right.isAllOpen(DIR_DOWN)) {
                layoutIndex = 5;
                return;
            }
            if (left.isAllOpen(DIR_LEFT) && left.isAllOpen(DIR_UP) && right.isAllOpen(DIR_RIGHT) && right.isAllOpen(DIR_DOWN)) {
                layoutIndex = 6;
                return;
            }
            if (left.isAllOpen(DIR_LEFT) && left.isAllOpen(DIR_DOWN) && right.isAllOpen(DIR_RIGHT) && right.isAllOpen(DIR_UP)) {
                layoutIndex = 7;
                return;
            }
            if (left.isAllOpen(DIR_LEFT) && right.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 8;
                return;
            }
            if (left.isAllOpen(DIR_LEFT) && left.isAllOpen(DIR_UP)) {
                layoutIndex = 9;
                return;
            }
            if (right.isAllOpen(DIR_RIGHT) && right.isAllOpen(DIR_UP)) {
                layoutIndex = 10;
                return;
            }
            if (left.isAllOpen(DIR_LEFT) && left.isAllOpen(DIR_DOWN)) {
                layoutIndex = 11;
                return;
            }
            if (right.isAllOpen(DIR_RIGHT) && right.isAllOpen(DIR_DOWN)) {
                layoutIndex = 12;
                return;
            }
            // single side open
            if (right.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 13;
                return;
            }
            if (left.isAllOpen(DIR_LEFT)) {
                layoutIndex = 14;
                return;
            }
            if (left.isAllOpen(DIR_UP)) {
                layoutIndex = 15;
                return;
            }
            if (right.isAllOpen(DIR_UP)) {
                layoutIndex = 16;
                return;
            }
            if (left.isAllOpen(DIR_DOWN)) {
                layoutIndex = 17;
                return;
            }
            if (right.isAllOpen(DIR_DOWN)) {
                layoutIndex = 18;
                return;
            }
        } else if (height == 2) {
            Cell top = ship.getCell(gridX, gridY);
            Cell bottom = ship.getCell(gridX, gridY + 1);
            if (top == null || bottom == null) {
                layoutIndex = 0; // failsafe

                return;
            }
            // Example: both cells open left and right gives 19; both open only on the left gives
            // 20.
            if (top.isAllOpen(DIR_LEFT) && top.isAllOpen(DIR_RIGHT) && bottom.isAllOpen(DIR_LEFT) && bottom.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 19;
                return;
            }
            if (top.isAllOpen(DIR_LEFT) && bottom.isAllOpen(DIR_LEFT)) {
                layoutIndex = 20;
                return;
            }
            if (top.isAllOpen(DIR_RIGHT) && bottom.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 21;
                return;
            }
            if (top.isAllOpen(DIR_LEFT) && top.isAllOpen(DIR_UP) && top.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 22;
                return;
            }
            if (bottom.isAllOpen(DIR_RIGHT) && bottom.isAllOpen(DIR_DOWN) && bottom.isAllOpen(DIR_LEFT)) {
                layoutIndex = 23;
                return;
            }
            if (top.isAllOpen(DIR_RIGHT) && top.isAllOpen(DIR_UP) && bottom.isAllOpen(DIR_LEFT) && bottom.isAllOpen(DIR_DOWN)) {
                layoutIndex = 24;
                return;
            }
            if (top.isAllOpen(DIR_LEFT) && top.isAllOpen(DIR_UP) && bottom.isAllOpen(DIR_RIGHT) && bottom.isAllOpen(DIR_DOWN)) {
                layoutIndex = 25;
                return;
            }
            if (top.isAllOpen(DIR_UP) && bottom.isAllOpen(DIR_DOWN)) {
                layoutIndex = 26;
                return;
            }
            if (bottom.isAllOpen(DIR_LEFT) && bottom.isAllOpen(DIR_DOWN)) {
                layoutIndex = 27;
                return;
            }
            if (top.isAllOpen(DIR_LEFT) && top.isAllOpen(DIR_UP)) {
                layoutIndex = 28;
                return;
            }
            if (bottom.isAllOpen(DIR_RIGHT) && bottom.isAllOpen(DIR_DOWN)) {
                layoutIndex = 29;
                return;
            }
            if (top.isAllOpen(DIR_RIGHT) && top.isAllOpen(DIR_UP)) {
                layoutIndex = 30;
                return;
            }
            // single side open
            if (top.isAllOpen(DIR_UP)) {
                layoutIndex = 31;
                return;
            }
            if (bottom.isAllOpen(DIR_DOWN)) {
                layoutIndex = 32;
                return;
            }
            if (bottom.isAllOpen(DIR_LEFT)) {
                layoutIndex = 33;
                return;
            }
            if (top.isAllOpen(DIR_LEFT)) {
                layoutIndex = 34;
                return;
            }
            if (bottom.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 35;
                return;
            }
            if (top.isAllOpen(DIR_RIGHT)) {
                layoutIndex = 36;
                return;
            }
        }
        // Fallback for other shapes and for any branch where no pattern matched.
        layoutIndex = 0; // single layout
    }

    /**
     * Recovery needs the system to be destroyed with hp exactly maxHp. The hp <= 0 branch only
     * sets the flag and skips destroy()'s recalcStats and energy reset. charged is recomputed
     * last, so a system with maxEnergy 0 and energy 0 counts as charged.
     */
    public void tick() {
        if (destroyed && hp == maxHp) {
            restore();
        } else if (!destroyed && hp <= 0) {
            destroyed = true;
        }
        updateState();
        charged = energy == maxEnergy;
    }

    public void updateState() {
        // Fire damage is applied once at the default amount, and the flag is cleared afterwards.
        if (pendingFireDamage) {
            takeDamage(GameConfig.getDefaultDamage());
            pendingFireDamage = false;
        }
        // Change tracking runs only while GameConfig reports a dirty layout; otherwise hasChanged
        // keeps its previous answer.
        if (GameConfig.isLayoutDirty()) {
            updateChanged();
        }
    }

    /**
     * Each counter drops by one per call and stops at zero.
     */
    public void tickTimers() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (pendingCharge > 0) {
            pendingCharge--;
        }
        if (reloadTimer > 0) {
            reloadTimer--;
        }
    }

    /**
     * Removes a fraction of the current energy, truncated and floored at zero: energy 50 with
     * amount 0.1 leaves 45, and an amount of 1 or more leaves 0.
     */
    public void drainEnergy(double amount) {
        energy = (int) Math.max(0, energy - (energy * amount));
    }

    /**
     * Energy is spent only while charge is zero or below; then each call removes 2 from positive
     * energy.
     */
    public void consumeEnergy() {
        if (charge > 0) {
            return;
        }
        if (energy > 0) {
            energy -= 2;
        }
    }

    @Override
    public String getTypeKey() {
        // Joins group and key with colons and a trailing colon, for example group + ":X:" for key
        // "X".
        return group + ":" + key + ":";
    }

    /**
     * Seventeen semicolon-terminated fields of the static configuration, including typeId and
     * parentId from EXT_IMAGE and CARGO_IMAGE.
     */
    public String toConfigString() {
        return name + ";" + key + ";" + gridX + ";" + gridY + ";" + width + ";" + height + ";" + typeId + ";" + parentId + ";" + defaultName + ";" + getName() + ";" + maxHp + ";" + maxCharge + ";" + maxEnergy + ";" + layoutIndex + ";" + price + ";" + unhackable + ";" + hackWalls + ";";
    }

    /**
     * The twelve state fields followed by pendingCharge and reloadTimer; this method, or a
     * subclass override, is what updateChanged compares.
     */
    public String toSaveString() {
        return stateString() + pendingCharge + ";" + reloadTimer + ";";
    }

    /**
     * Field order: name, key, gridX, gridY, width, height, destroyed flag, hp, charge, energy,
     * layoutIndex, charged flag; loadState depends on indices 6 to 11.
     */
    private String stateString() {
        return name + ";" + key + ";" + gridX + ";" + gridY + ";" + width + ";" + height + ";" + destroyedFlag() + ";" + hp + ";" + charge + ";" + energy + ";" + layoutIndex + ";" + fullFlag() + ";";
    }

    public String getStateString() {
        return stateString();
    }

    /**
     * Strings with fewer than 12 fields are ignored. Fields 0 to 5 and anything after 11 are not
     * read here, and a non-numeric number field throws NumberFormatException.
     */
    public void loadState(String stateString) {
        String[] parts = stateString.split(";");
        if (parts.length < 12) return; // validity check
        destroyed = "1".equalsIgnoreCase(parts[6]);
        hp = Integer.parseInt(parts[7]);
        charge = Integer.parseInt(parts[8]);
        energy = Integer.parseInt(parts[9]);
        layoutIndex = Integer.parseInt(parts[10]);
        charged = "1".equals(parts[11]);
    }

    private int fullFlag() {
        int full = 0;
        if (charged) full = 1;
        return full;
    }

    private int destroyedFlag() {
        int d = 0;
        if (destroyed) d = 1;
        return d;
    }

    /**
     * Cells are 48 pixels. x starts at the ship's left edge, y starts at position.y plus half the
     * pixel height and falls as gridY grows, and both add half the system's size to reach its
     * centre. Example: ship at (0,0) sized 288x288, with gridX 1, gridY 0, width 2 and height 1,
     * gives (-48, 120).
     */
    public Vector2 getPosition() {
        double x = ship.position.x - ship.getPixelWidth() / 2d + (gridX * 48) + ((double) (width * 48) / 2);
        double y = ship.position.y + (double) ship.getPixelHeight() / 2d - (gridY * 48) - ((double) (height * 48) / 2);
        return new Vector2(x, y);
    }

    /**
     * Clamped to 0..maxCharge: charge 8, maxCharge 10 and amount 5 gives 10; amount -20 gives 0.
     */
    public void addCharge(int amount) {
        charge = Math.max(Math.min(charge + amount, maxCharge), 0);
    }

    /**
     * Returns how much charge fits into the remaining energy room: charge 5, maxEnergy 10 and
     * energy 8 gives 2.
     */
    public int usableCharge() {
        return Math.min(charge, maxEnergy - energy);
    }

    /**
     * Clamped to 0..maxEnergy, with the upper bound checked first.
     */
    public void addEnergy(int amount) {
        int newEnergy = energy + amount;
        if (newEnergy > maxEnergy) {
            newEnergy = maxEnergy;
        }
        if (newEnergy < 0) {
            newEnergy = 0;
        }
        energy = newEnergy;
    }

    /**
     * hp is floored at zero. destroy runs only on the change into the destroyed state; otherwise
     * systems with alwaysRefresh make the ship recompute its stats.
     */
    public void takeDamage(int amount) {
        hp = Math.max(0, hp - amount);
        if (!destroyed && hp <= 0) {
            destroy();
        } else if (alwaysRefresh) {
            ship.recalcStats();
        }
        if (amount < 0) {
            // heal
            repair(1);
        }
    }

    /**
     * Adds chargeRate ticks per unit: chargeRate 3 and value 2 add 6, which tickTimers then counts
     * down.
     */
    public void queueCharge(int value) {
        int chargeTime = GameConfig.chargeRate * value;
        pendingCharge += chargeTime;
    }

    public boolean isReloading() {
        return reloadTimer > 0;
    }

    public void clearReload() {
        reloadTimer = 0;
    }

    /**
     * isReloading stays true until tickTimers brings reloadTimer to zero.
     */
    public void startReload() {
        reloadTimer = GameConfig.getReloadTime();
    }

    public void clearFull() {
        charged = false;
    }

    /**
     * Marks the system destroyed and lets the ship recompute its stats, then empties energy and
     * clears charged.
     */
    protected void destroy() {
        destroyed = true;
        ship.recalcStats();
        energy = 0;
        clearFull();
    }

    /**
     * Brings the system back with full hp; tick calls this once a destroyed system's hp reaches
     * maxHp.
     */
    public void restore() {
        destroyed = false;
        hp = maxHp;
        ship.recalcStats();
    }

    /**
     * Deals maxHp damage, which takes any hp up to maxHp to zero and so triggers destroy.
     */
    public void destroyNow() {
        takeDamage(maxHp);
    }

    public abstract ShipSystem2 createBlank();

    /**
     * layoutIndex is not recomputed here, so computeLayoutIndex has to run again for the new
     * shape.
     */
    public void rotate() {
        int hold = width;
        width = height;
        height = hold;
    }

    /**
     * Heals multiplier * repairRate, truncated, at least 1 while repairRate is positive, and
     * capped at maxHp: repairRate 0.3 with multiplier 1 heals 1. A destroyed system comes back
     * once hp reaches maxHp * minHpRatio, for example 800 of 1000 at 0.8.
     */
    public void repair(double multiplier) {
        int amount = (int) (multiplier * repairRate);
        if (amount == 0 && repairRate > 0) {
            amount = 1;
        }
        hp = Math.min(maxHp, hp + amount);
        if (destroyed && hp >= maxHp * minHpRatio) {
            destroyed = false;
            ship.recalcStats();
        } else if (alwaysRefresh) {
            ship.recalcStats();
        }
    }

    /**
     * Builds the copy through createBlank, so subclass contents follow their own createBlank
     * rules. The copy then breaks on uninstall, has rarity 100 and price 0, and gets "BOU_"
     * prefixed to key and "Rusty " to defaultName.
     */
    public ShipSystem2 makeRusty() {
        ShipSystem2 ans = createBlank();
        ans.breakOnUninstall = true;
        ans.rarity = 100;
        ans.price = 0; // no price
        ans.key = "BOU_" + ans.key;
        ans.defaultName = "Rusty " + ans.defaultName;
        return ans;
    }

    /**
     * Copies configuration and durability fields onto target. Charge, timers, rarity, typeId,
     * parentId, category and the owner ship are not copied, so the target keeps its own values for
     * these.
     */
    protected void copyTo(ShipSystem2 target) {
        // Physical layout
        target.width = width;
        target.height = height;

        // Durability & energy
        target.maxCharge = maxCharge;
        target.maxEnergy = maxEnergy;
        target.energy = energy;
        target.destroyed = destroyed;
        target.repairRate = repairRate;

        target.maxHp = maxHp;
        target.hp = hp;

        target.layoutIndex = layoutIndex;
        target.minHpRatio = minHpRatio;

        // Metadata
        target.defaultName = defaultName;
        target.name = name;
        target.key = key;
        target.alwaysRefresh = alwaysRefresh;

        // Grid placement
        target.gridX = gridX;
        target.gridY = gridY;

        // Economy and rules
        target.price = price;
        target.breakOnUninstall = breakOnUninstall;
        target.noUninstall = noUninstall;
        target.noInstall = noInstall;

        // Hacking and timing
        target.unhackable = unhackable;
        target.hackWalls = hackWalls;
        target.time = time;
    }

    /**
     * The damage waits until the next updateState.
     */
    public void queueFireDamage() {
        pendingFireDamage = true;
    }

    public void setCooldown(int value) {
        this.cooldown = value;
    }

    public int getPrice() {
        return price;
    }

    public boolean isDamaged() {
        return hp < maxHp;
    }

    /**
     * Offline is judged by charge alone, not by energy.
     */
    public boolean isOffline() {
        return charge <= 0;
    }

    public Ship2 getOwner() {
        return ship;
    }

    /**
     * maxEnergy = time * chargeRate * maxCharge, truncated: time 2.0, chargeRate 3 and maxCharge 5
     * give 30. This runs only when TIME is parsed, so CHARGE must come before TIME, and a later
     * ENERGY line overwrites the result.
     */
    protected void recalcEnergy() {
        maxEnergy = (int) (time * GameConfig.chargeRate * maxCharge);
    }

    public boolean hasPendingCharge() {
        return pendingCharge > 0;
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * The first call always reports a change, because lastState starts null.
     */
    private void updateChanged() {
        String nextState = toSaveString();
        changed = !nextState.equals(lastState);
        lastState = nextState;
    }

    /**
     * Parameter names match regardless of case. Malformed numeric values throw
     * NumberFormatException, and boolean flags are true only for "1" or "true" in any case.
     */
    @Override
    public void setParameter(String param, String value) {
        if (param.equalsIgnoreCase("NAME")) {
            defaultName = value;
        } else if (param.equalsIgnoreCase("SHORT_NAME")) {
            name = value;
        } else if (param.equalsIgnoreCase("HP")) {
            // Setting HP also refills the current hp.
            maxHp = Integer.parseInt(value);
            hp = maxHp;
        } else if (param.equalsIgnoreCase("RARITY")) {
            rarity = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("CHARGE")) {
            maxCharge = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("ENERGY")) {
            maxEnergy = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("MINHP")) {
            // Given as a percentage: 75 becomes 0.75.
            minHpRatio = Double.parseDouble(value) / 100;
        } else if (param.equalsIgnoreCase("FIX")) {
            repairRate = Double.parseDouble(value);
        } else if (param.equalsIgnoreCase("WIDTH")) {
            width = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("HEIGHT")) {
            height = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("PRICE")) {
            price = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("EXT_IMAGE")) {
            typeId = value;
        } else if (param.equalsIgnoreCase("CARGO_IMAGE")) {
            parentId = value;
        } else if (param.equalsIgnoreCase("BREAK_ON_UNINSTALL")) {
            breakOnUninstall = "1".equalsIgnoreCase(value) || ("true".equalsIgnoreCase(value));
        } else if (param.equalsIgnoreCase("NO_UNINSTALL")) {
            noUninstall = "1".equalsIgnoreCase(value) || ("true".equalsIgnoreCase(value));
        }
        else if (param.equalsIgnoreCase("NO_INSTALL")) {
            noInstall = "1".equalsIgnoreCase(value) || ("true".equalsIgnoreCase(value));
        } else if (param.equalsIgnoreCase("UNHACKABLE")) {
            unhackable = "1".equalsIgnoreCase(value) || ("true".equalsIgnoreCase(value));
        } else if (param.equalsIgnoreCase("HACK_WALLS")) {
            hackWalls = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("TIME")) {
            time = Double.parseDouble(value);
            recalcEnergy();
        } else if (param.equalsIgnoreCase("TYPE") || param.equalsIgnoreCase("system_model") || param.equalsIgnoreCase("item_type")) {
            // known keys, ignored here
        } else {
            Logger.getGlobal().info("Unknown system parameter " + param + " in " + defaultName);
        }
    }

    /**
     * Each line is split at its last "=", so "A=B=5" gives parameter "A=B" and value "5". Lines
     * without "=" are skipped and nothing is trimmed, so "HP = 5" yields parameter "HP ", which is
     * logged as unknown.
     */
    public void loadConfig(ArrayList<String> lines) {
        for (String line : lines) {
            if (!line.contains("=")) continue;
            String param = line.substring(0, line.lastIndexOf("="));
            String value = line.substring(line.lastIndexOf("=") + 1);
            setParameter(param, value);
        }
    }
}
