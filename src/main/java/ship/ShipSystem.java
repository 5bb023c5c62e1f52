/*
 * Defines the shared base for installable ship modules. Subclasses supply the copy step and can
 * extend the saved state. Configuration comes in as NAME=VALUE lines through loadProperties and
 * receive. Once an owner ship is set, initialize picks a layoutIndex from the surrounding tiles
 * and fills hp. Each tick handles disable and repair, applies queued damage and refreshes the
 * change snapshot. Runtime state is written as semicolon-terminated fields by saveState and
 * toSaveString, and loadState reads it back by field position.
 */
package ship;

import java.util.ArrayList;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.NamedParticipant;
import tk.renvivex.spaceteamserver.Vector2D;

public abstract class ShipSystem extends NamedParticipant {
    /**
     * Identifier that createSalvaged prefixes with "BOU_". It is written as field 1 of both the
     * config and the state strings.
     */
    public String key;
    /**
     * Set by subclass constructors. CAPACITOR and SHIPYARD skip the tile-based layout search.
     */
    public ModuleKind type;
    public static final int MAX_COLS = 6;
    public static final int MAX_ROWS = 6;
    public static final int MAX_TIER = 11;
    private static final Direction SIDE_UP = Direction.UP;
    private static final Direction SIDE_DOWN = Direction.DOWN;
    private static final Direction SIDE_LEFT = Direction.LEFT;
    private static final Direction SIDE_RIGHT = Direction.RIGHT;
    public boolean disabled, energyFull;
    public int gridX, gridY;
    /**
     * The hp value -1 means "not set yet". Both initialize and the HP property replace it with
     * maxHp.
     */
    public int width = 1, height = 1, maxHp = 1000, hp = -1;
    public Ship owner;
    public int maxCharge = 0, charge = 0;
    public int maxEnergy = 0, energy = 0;
    public int layoutIndex = 0;
    public boolean notifyOwner = false;
    /**
     * minHpRatio is the share of maxHp at which a disabled system comes back on in repairHp.
     * repairRate is the share of maxHp restored per repairHp call at ratio 1.0.
     */
    public double minHpRatio = 0.80, repairRate = 0.001;
    /**
     * Set by queueFireDamage and cleared by refresh once the pending damage has been applied.
     */
    private boolean pendingTick;
    public boolean visible;
    public int price;
    public int cooldown;
    public boolean breakOnUninstall;
    public boolean noUninstall, noInstall;
    public int rarity;
    /**
     * Counted up by addChargeBuffer in energyUnit-sized steps and down by one per decayTimers
     * call.
     */
    public int chargeBuffer;
    /**
     * The system counts as locked while this is above zero. lock sets it from DataFiles and
     * decayTimers counts it down.
     */
    private int lockTimer;
    public boolean unhackable;
    public int hackWalls = 1;
    /**
     * changed and lastState hold the result and snapshot of the last updateState comparison.
     */
    private boolean changed;
    private String lastState;
    /**
     * The TIME property sets this. A value of -1 means it was never configured.
     */
    public double time = -1;

    public ShipSystem() {
        // Sets the inherited category field that describe prints first.
        this.ship = ItemType.SHIP_SYSTEM;
    }

    /**
     * Needs owner set first, because updateLayout without an owner only logs and returns. hp is
     * filled only when no HP property or loaded state has set it.
     */
    public void initialize() {
        updateLayout();
        if (hp < 0) {
            hp = maxHp;
        }
    }

    /**
     * Chooses layoutIndex from the owner's tiles under this system. 2x2 systems get 37–70, width-2
     * systems get 1–18 and height-2 systems get 19–36. Anything else, including 1x1, any missing
     * tile, or no matching pattern, gets 0. Within each shape the first branch whose hasSides
     * checks all pass wins. The order matters, because later branches test fewer sides and would
     * also match tiles meant for earlier ones.
     */
    public void updateLayout() {
        if (owner == null) {
            if (key != null) {
                Logger.getGlobal().info(key + " system has no owner, so no layout");
            }
            return;
        }
        // These kinds always use layout 0, whatever their size or position.
        if (type == ModuleKind.CAPACITOR || type == ModuleKind.SHIPYARD) {
            layoutIndex = 0;
            return;
        }
        if (width == 2 && height == 2) {
            Tile topLeft, topRight, bottomLeft, bottomRight;
            // Cells are read rightward with gridX+1 and downward with gridY+1 from the system's
            // top-left grid position.
            topLeft = owner.getCell(gridX, gridY);
            topRight = owner.getCell(gridX + 1, gridY);
            bottomLeft = owner.getCell(gridX, gridY + 1);
            bottomRight = owner.getCell(gridX + 1, gridY + 1);
            // If any of the four cells is absent, the search is abandoned with layout 0.
            if (topLeft == null || topRight == null || bottomLeft == null || bottomRight == null) {
                layoutIndex = 0;
                return;
            }
            // The branches run from three-cell patterns through two-cell pairs down to single-cell
            // checks. Move a looser test above a stricter one only if you accept that the stricter
            // one can no longer be reached.
            if (topLeft.hasSides(new Direction[]{SIDE_UP, SIDE_LEFT}) && topRight.hasSides(new Direction[]{SIDE_UP}) && bottomRight.hasSides(new Direction[]{SIDE_RIGHT, SIDE_DOWN})) {
                layoutIndex = 37;
            } else if (topLeft.hasSides(new Direction[]{SIDE_UP}) && topRight.hasSides(new Direction[]{SIDE_UP, SIDE_RIGHT}) && bottomLeft.hasSides(new Direction[]{SIDE_LEFT, SIDE_DOWN})) {
                layoutIndex = 38;
            } else if (topRight.hasSides(new Direction[]{SIDE_UP, SIDE_RIGHT}) && bottomLeft.hasSides(new Direction[]{SIDE_LEFT, SIDE_DOWN}) && bottomRight.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 39;
            } else if (topLeft.hasSides(new Direction[]{SIDE_UP, SIDE_LEFT}) && bottomLeft.hasSides(new Direction[]{SIDE_DOWN}) && bottomRight.hasSides(new Direction[]{SIDE_DOWN, SIDE_RIGHT})) {
                layoutIndex = 40;
            } else if (topLeft.hasSides(new Direction[]{SIDE_UP, SIDE_LEFT}) && bottomLeft.hasSides(new Direction[]{SIDE_LEFT}) && bottomRight.hasSides(new Direction[]{SIDE_RIGHT, SIDE_DOWN})) {
                layoutIndex = 41;
            } else if (topLeft.hasSides(new Direction[]{SIDE_LEFT}) && topRight.hasSides(new Direction[]{SIDE_RIGHT, SIDE_UP}) && bottomLeft.hasSides(new Direction[]{SIDE_LEFT, SIDE_DOWN})) {
                layoutIndex = 42;
            } else if (bottomRight.hasSides(new Direction[]{SIDE_RIGHT}) && topRight.hasSides(new Direction[]{SIDE_RIGHT, SIDE_UP}) && bottomLeft.hasSides(new Direction[]{SIDE_LEFT, SIDE_DOWN})) {
                layoutIndex = 43;
            } else if (topLeft.hasSides(new Direction[]{SIDE_LEFT, SIDE_UP}) && topRight.hasSides(new Direction[]{SIDE_RIGHT}) && bottomRight.hasSides(new Direction[]{SIDE_RIGHT, SIDE_DOWN})) {
                layoutIndex = 44;
            } else if (topLeft.hasSides(new Direction[]{SIDE_UP}) && topRight.hasSides(new Direction[]{SIDE_UP}) && bottomLeft.hasSides(new Direction[]{SIDE_DOWN}) && bottomRight.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 45;
            } else if (topLeft.hasSides(new Direction[]{SIDE_LEFT}) && topRight.hasSides(new Direction[]{SIDE_RIGHT}) && bottomLeft.hasSides(new Direction[]{SIDE_LEFT}) && bottomRight.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 46;
            } else if (topLeft.hasSides(new Direction[]{SIDE_LEFT}) && bottomLeft.hasSides(new Direction[]{SIDE_LEFT, SIDE_DOWN})) {
                layoutIndex = 47;
            } else if (topRight.hasSides(new Direction[]{SIDE_RIGHT}) && bottomRight.hasSides(new Direction[]{SIDE_RIGHT, SIDE_DOWN})) {
                layoutIndex = 48;
            } else if (topLeft.hasSides(new Direction[]{SIDE_LEFT, SIDE_UP}) && bottomLeft.hasSides(new Direction[]{SIDE_LEFT})) {
                layoutIndex = 49;
            } else if (topRight.hasSides(new Direction[]{SIDE_RIGHT, SIDE_UP}) && bottomRight.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 50;
            } else if (bottomLeft.hasSides(new Direction[]{SIDE_DOWN}) && bottomRight.hasSides(new Direction[]{SIDE_DOWN, SIDE_RIGHT})) {
                layoutIndex = 51;
            } else if (topLeft.hasSides(new Direction[]{SIDE_UP}) && topRight.hasSides(new Direction[]{SIDE_UP, SIDE_RIGHT})) {
                layoutIndex = 52;
            } else if (topLeft.hasSides(new Direction[]{SIDE_LEFT, SIDE_UP}) && topRight.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 53;
            } else if (bottomLeft.hasSides(new Direction[]{SIDE_LEFT, SIDE_DOWN}) && bottomRight.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 54;
            } else if (topLeft.hasSides(new Direction[]{SIDE_UP}) && topRight.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 55;
            } else if (bottomLeft.hasSides(new Direction[]{SIDE_DOWN}) && bottomRight.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 56;
            } else if (topLeft.hasSides(new Direction[]{SIDE_LEFT}) && bottomLeft.hasSides(new Direction[]{SIDE_LEFT})) {
                layoutIndex = 57;
            } else if (topRight.hasSides(new Direction[]{SIDE_RIGHT}) && bottomRight.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 58;
            } else if (topLeft.hasSides(new Direction[]{SIDE_UP, SIDE_LEFT})) {
                layoutIndex = 59;
            } else if (topRight.hasSides(new Direction[]{SIDE_UP, SIDE_RIGHT})) {
                layoutIndex = 60;
            } else if (bottomLeft.hasSides(new Direction[]{SIDE_DOWN, SIDE_LEFT})) {
                layoutIndex = 61;
            } else if (bottomRight.hasSides(new Direction[]{SIDE_DOWN, SIDE_RIGHT})) {
                layoutIndex = 62;
            } else if (topLeft.hasSides(new Direction[]{SIDE_LEFT})) {
                layoutIndex = 63;
            } else if (bottomLeft.hasSides(new Direction[]{SIDE_LEFT})) {
                layoutIndex = 64;
            } else if (topRight.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 65;
            } else if (bottomRight.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 66;
            } else if (topLeft.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 67;
            } else if (topRight.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 68;
            } else if (bottomLeft.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 69;
            } else if (bottomRight.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 70;
            } else {
                layoutIndex = 0;
            }
        } else if (width == 2) {
            Tile left, right;
            left = owner.getCell(gridX, gridY);
            right = owner.getCell(gridX + 1, gridY);
            if (left == null || right == null) {
                layoutIndex = 0;
                return;
            }
            if (left.hasSides(new Direction[]{SIDE_UP, SIDE_DOWN}) && right.hasSides(new Direction[]{SIDE_UP, SIDE_DOWN})) {
                layoutIndex = 1;
            } else if (left.hasSides(new Direction[]{SIDE_UP}) && right.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 2;
            } else if (left.hasSides(new Direction[]{SIDE_DOWN}) && right.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 3;
            } else if (left.hasSides(new Direction[]{SIDE_LEFT}) && left.hasSides(new Direction[]{SIDE_UP}) && left.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 4;
            } else if (right.hasSides(new Direction[]{SIDE_RIGHT}) && right.hasSides(new Direction[]{SIDE_UP}) && right.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 5;
            } else if (left.hasSides(new Direction[]{SIDE_LEFT}) && left.hasSides(new Direction[]{SIDE_UP}) && right.hasSides(new Direction[]{SIDE_RIGHT}) && right.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 6;
            } else if (left.hasSides(new Direction[]{SIDE_LEFT}) && left.hasSides(new Direction[]{SIDE_DOWN}) && right.hasSides(new Direction[]{SIDE_RIGHT}) && right.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 7;
            } else if (left.hasSides(new Direction[]{SIDE_LEFT}) && right.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 8;
            } else if (left.hasSides(new Direction[]{SIDE_LEFT}) && left.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 9;
            } else if (right.hasSides(new Direction[]{SIDE_RIGHT}) && right.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 10;
            } else if (left.hasSides(new Direction[]{SIDE_LEFT}) && left.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 11;
            } else if (right.hasSides(new Direction[]{SIDE_RIGHT}) && right.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 12;
            } else if (right.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 13;
            } else if (left.hasSides(new Direction[]{SIDE_LEFT})) {
                layoutIndex = 14;
            } else if (left.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 15;
            } else if (right.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 16;
            } else if (left.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 17;
            } else if (right.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 18;
            } else {
                layoutIndex = 0;
            }
        } else if (height == 2) {
            Tile top, bottom;
            top = owner.getCell(gridX, gridY);
            bottom = owner.getCell(gridX, gridY + 1);
            if (top == null || bottom == null) {
                layoutIndex = 0;
                return;
            }
            if (top.hasSides(new Direction[]{SIDE_LEFT}) && top.hasSides(new Direction[]{SIDE_RIGHT}) && bottom.hasSides(new Direction[]{SIDE_LEFT}) && bottom.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 19;
            } else if (top.hasSides(new Direction[]{SIDE_LEFT}) && bottom.hasSides(new Direction[]{SIDE_LEFT})) {
                layoutIndex = 20;
            } else if (top.hasSides(new Direction[]{SIDE_RIGHT}) && bottom.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 21;
            } else if (top.hasSides(new Direction[]{SIDE_LEFT}) && top.hasSides(new Direction[]{SIDE_UP}) && top.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 22;
            } else if (bottom.hasSides(new Direction[]{SIDE_RIGHT}) && bottom.hasSides(new Direction[]{SIDE_DOWN}) && bottom.hasSides(new Direction[]{SIDE_LEFT})) {
                layoutIndex = 23;
            } else if (top.hasSides(new Direction[]{SIDE_RIGHT}) && top.hasSides(new Direction[]{SIDE_UP}) && bottom.hasSides(new Direction[]{SIDE_LEFT}) && bottom.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 24;
            } else if (top.hasSides(new Direction[]{SIDE_LEFT}) && top.hasSides(new Direction[]{SIDE_UP}) && bottom.hasSides(new Direction[]{SIDE_RIGHT}) && bottom.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 25;
            } else if (top.hasSides(new Direction[]{SIDE_UP}) && bottom.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 26;
            } else if (bottom.hasSides(new Direction[]{SIDE_LEFT}) && bottom.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 27;
            } else if (top.hasSides(new Direction[]{SIDE_LEFT}) && top.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 28;
            } else if (bottom.hasSides(new Direction[]{SIDE_RIGHT}) && bottom.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 29;
            } else if (top.hasSides(new Direction[]{SIDE_RIGHT}) && top.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 30;
            } else if (top.hasSides(new Direction[]{SIDE_UP})) {
                layoutIndex = 31;
            } else if (bottom.hasSides(new Direction[]{SIDE_DOWN})) {
                layoutIndex = 32;
            } else if (bottom.hasSides(new Direction[]{SIDE_LEFT})) {
                layoutIndex = 33;
            } else if (top.hasSides(new Direction[]{SIDE_LEFT})) {
                layoutIndex = 34;
            } else if (bottom.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 35;
            } else if (top.hasSides(new Direction[]{SIDE_RIGHT})) {
                layoutIndex = 36;
            } else {
                layoutIndex = 0;
            }
        } else {
            layoutIndex = 0;
        }
    }

    public void tick() {
        // A disabled system is re-enabled only after its hp is back to full. A working system at 0
        // hp is just flagged disabled here, without calling destroy, so energy is kept and
        // recalcStats is not called.
        if (disabled && hp == maxHp) {
            repair();
        } else if (!disabled && hp <= 0) {
            disabled = true;
        }
        refresh();
        // energyFull is recomputed after refresh, so it reflects any energy changes made earlier
        // in the tick. It is also true when both maxEnergy and energy are 0.
        energyFull = energy == maxEnergy;
    }

    public void refresh() {
        // The damage amount is read from DataFiles at this point, not when it was queued. Clearing
        // the flag afterwards means repeated refresh calls apply it only once.
        if (pendingTick) {
            takeDamage(DataFiles.getPendingDamage());
            pendingTick = false;
        }
        // The change snapshot is only refreshed when DataFiles asks for it, so hasChanged reports
        // the result of the last such refresh.
        if (DataFiles.needsStateUpdate()) {
            updateState();
        }
    }

    /**
     * Each counter drops by one per call and stops at zero.
     */
    public void decayTimers() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (chargeBuffer > 0) {
            chargeBuffer--;
        }
        if (lockTimer > 0) {
            lockTimer--;
        }
    }

    /**
     * Removes a fraction of the current energy, truncating the result and flooring it at 0. For
     * example, energy 100 with percent 0.25 gives 75. Energy 3 with 0.5 gives 1. Any percent of 1
     * or more empties it.
     */
    public void drainEnergy(double percent) {
        //drain energy
        energy = (int) Math.max(0, energy - energy * percent);
    }

    /**
     * Takes 2 energy per call, but only while the system holds no charge and still has energy.
     */
    public void drainEnergyIdle() {
        if (charge <= 0) {
            if (energy > 0) {
                int extra = 2;
                energy -= extra;
            }
        }
    }

    @Override
    public String describe() {
        // Produces "<category>:<key>:", with a trailing colon.
        return ship + ":" + key + ":";
    }

    public String toConfigString() {
        // Seventeen fields, each ending in ";". currentValue and lastValue carry the EXT_IMAGE and
        // CARGO_IMAGE values set in receive.
        return uuid + ";" +
                key + ";" +
                gridX + ";" +
                gridY + ";" +
                width + ";" +
                height + ";" +
                currentValue + ";" +
                lastValue + ";" +
                defaultName + ";" +
                getName() + ";" +
                maxHp + ";" +
                maxCharge + ";" +
                maxEnergy + ";" +
                layoutIndex + ";" +
                price + ";" +
                unhackable + ";" +
                hackWalls + ";";
    }

    public String toSaveString() {
        // The twelve state fields from encodeState, followed by chargeBuffer and lockTimer as
        // fields 12 and 13.
        return encodeState() + chargeBuffer + ";" + lockTimer + ";";
    }

    /**
     * Field order is uuid, key, gridX, gridY, width, height, disabled, hp, charge, energy,
     * layoutIndex, energyFull. loadState reads fields by these positions, so any reordering has to
     * be made in both places.
     */
    private String encodeState() {
        return uuid + ";" +
                key + ";" +
                gridX + ";" +
                gridY + ";" +
                width + ";" +
                height + ";" +
                disabledBit() + ";" +
                hp + ";" +
                charge + ";" +
                energy + ";" +
                layoutIndex + ";" +
                energyFullBit() + ";";
    }

    public String saveState() {
        return encodeState();
    }

    /**
     * Fields 0–5 (identity, position and size) are not read back, and fields beyond 11 are ignored
     * here. A string with fewer than 12 fields leaves the system unchanged. A non-numeric field
     * 7–10 makes parseInt throw after any earlier assignments have already been made.
     */
    public void loadState(String str) {
        String[] bits = str.split(";");
        if (bits.length < 12) {
            return;
        }
        // The flags are stored as 1 or 0. Any other text loads as false.
        disabled = ("1".equalsIgnoreCase(bits[6]));
        hp = Integer.parseInt(bits[7]);
        charge = Integer.parseInt(bits[8]);
        energy = Integer.parseInt(bits[9]);
        layoutIndex = Integer.parseInt(bits[10]);
        energyFull = ("1".equals(bits[11]));
    }

    private int energyFullBit() {
        int energyFullNum;
        energyFullNum = 0;
        if (energyFull) {
            energyFullNum = 1;
        }
        return energyFullNum;
    }

    private int disabledBit() {
        int disabledNum;
        disabledNum = 0;
        if (disabled) {
            disabledNum = 1;
        }
        return disabledNum;
    }

    public Vector2D getScreenPosition() {
        double sx, sy;
        // Converts the grid cell to world coordinates around the owner's centre, with 48 pixels
        // per cell. For example, an owner at x=100 that is 288 pixels wide, with gridX=1 and
        // width=2, gives 100-144+48+48 = 52.
        sx = owner.position.x - owner.getPixelWidth() / 2.0 + gridX * 48 + width * 48 / 2;
        // Grid rows count downward while y increases upward, so gridY is subtracted. For example,
        // y=100, height 288, gridY=0 and height 1 gives 100+144-0-24 = 220.
        sy = owner.position.y + owner.getPixelHeight() / 2.0 - gridY * 48 - height * 48 / 2;
        return new Vector2D(sx, sy);
    }

    public void addCharge(int num) {
        // Clamps to 0..maxCharge. For example, charge 5 plus 8 with maxCharge 10 stores 10, and a
        // negative num cannot drop it below 0.
        charge = Math.max(Math.min(charge + num, maxCharge), 0);
    }

    public int getTransferable() {
        // The amount that can move from charge into energy is limited by the free energy room. For
        // example, charge 30 with energy 90 of 100 gives 10.
        return Math.min(charge, maxEnergy - energy);
    }

    /**
     * Clamps the new energy to 0..maxEnergy, so negative num values drain it without going below
     * 0.
     */
    public void addEnergy(int num) {
        int temp;
        temp = energy + num;
        if (temp > maxEnergy) {
            temp = maxEnergy;
        }
        if (temp < 0) {
            temp = 0;
        }
        energy = temp;
    }

    public void takeDamage(int amount) {
        // hp is floored at 0. A negative amount raises hp by its size and is then followed by a
        // repairHp(1.0) call below.
        hp = Math.max(0, hp - amount);
        // destroy runs only when a working system reaches 0. Further hits on an already disabled
        // system only notify the owner if notifyOwner is set.
        if (!disabled && hp <= 0) {
            destroy();
        } else if (notifyOwner) {
            owner.recalcStats();
        }
        if (amount < 0) {
            repairHp(1.0);
        }
    }

    public void addChargeBuffer(int secs) {
        int n;
        // Adds secs times DataFiles.energyUnit. decayTimers then removes one unit per call.
        n = DataFiles.energyUnit * secs;
        this.chargeBuffer += n;
    }

    public boolean isLocked() {
        return lockTimer > 0;
    }

    public void unlock() {
        lockTimer = 0;
    }

    public void lock() {
        // The duration comes from DataFiles each time, and calling this again restarts the
        // countdown.
        lockTimer = DataFiles.getLockDuration();
    }

    public void resetFull() {
        this.energyFull = false;
    }

    /**
     * Requires owner to be set, since recalcStats is called on it. Energy is emptied and the full
     * flag is cleared along with disabling.
     */
    protected void destroy() {
        disabled = true;
        owner.recalcStats();
        energy = 0;
        resetFull();
    }

    public void repair() {
        // Restores full hp at once, unlike the gradual repairHp.
        disabled = false;
        hp = maxHp;
        owner.recalcStats();
    }

    public void takeFullDamage() {
        // Damage equal to maxHp always brings hp to 0, so a working system is destroyed.
        takeDamage(maxHp);
    }

    public void rotate() {
        // Only the footprint is swapped. layoutIndex keeps its old value until updateLayout runs
        // again.
        int temp = width;
        width = height;
        height = temp;
    }

    public void repairHp(double ratio) {
        // The amount is truncated, with a minimum of 1 whenever repairRate is positive. With the
        // defaults (maxHp 1000, repairRate 0.001) and ratio 1.0 it restores 1 hp. FIX=5 would make
        // it 5.
        int amount = (int) (maxHp * ratio * repairRate);
        if (amount == 0 && repairRate > 0) {
            amount = 1;
        }
        hp = Math.min(maxHp, hp + amount);
        // With minHpRatio 0.80 and maxHp 1000, a disabled system comes back at hp 800 or more.
        // When that happens the owner is told even if notifyOwner is false.
        if (disabled && hp >= maxHp * minHpRatio) {
            disabled = false;
            owner.recalcStats();
        } else if (notifyOwner) {
            owner.recalcStats();
        }
    }

    public void loadProperties(ArrayList<String> lines) {
        // Lines without "=" are skipped. The split is at the last "=", so "A=B=C" passes key "A=B"
        // and value "C". Neither part is trimmed before receive sees it.
        for (String line : lines) {
            //name = value
            if (!line.contains("=")) {
                continue;
            }
            receive(line.substring(0, line.lastIndexOf("=")), line.substring(line.lastIndexOf("=") + 1));
        }
    }

    @Override
    public void receive(String key, String val) {
        // Keys are matched ignoring case. Numeric values that fail to parse throw
        // NumberFormatException out of loadProperties.
        if (key.equalsIgnoreCase("NAME")) {
            this.defaultName = val;
        } else if (key.equalsIgnoreCase("SHORT_NAME")) {
            this.name = val;
        } else if (key.equalsIgnoreCase("HP")) {
            // Setting HP also fills hp, so a fresh system starts at full health.
            maxHp = Integer.parseInt(val);
            hp = maxHp;
        } else if (key.equalsIgnoreCase("RARITY")) {
            rarity = Integer.parseInt(val);
        } else if (key.equalsIgnoreCase("CHARGE")) {
            maxCharge = Integer.parseInt(val);
        } else if (key.equalsIgnoreCase("ENERGY")) {
            maxEnergy = Integer.parseInt(val);
        } else if (key.equalsIgnoreCase("MINHP")) {
            // MINHP is given as a percentage, so 80 becomes 0.80.
            minHpRatio = Double.parseDouble(val) / 100.0;
        } else if (key.equalsIgnoreCase("FIX")) {
            // FIX is given per thousand, so 1 becomes 0.001.
            repairRate = Double.parseDouble(val) / 1000.0;
        } else if (key.equalsIgnoreCase("WIDTH")) {
            width = Integer.parseInt(val);
        } else if (key.equalsIgnoreCase("HEIGHT")) {
            height = Integer.parseInt(val);
        } else if (key.equalsIgnoreCase("PRICE")) {
            price = Integer.parseInt(val);
        } else if (key.equalsIgnoreCase("EXT_IMAGE")) {
            currentValue = val;
        } else if (key.equalsIgnoreCase("CARGO_IMAGE")) {
            lastValue = val;
        } else if (key.equalsIgnoreCase("BREAK_ON_UNINSTALL")) {
            // Each of these flags accepts "1" or "true" in any case. Anything else sets it to
            // false.
            breakOnUninstall = ("1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val));
        } else if (key.equalsIgnoreCase("NO_UNINSTALL")) {
            noUninstall = ("1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val));
        } else if (key.equalsIgnoreCase("NO_INSTALL")) {
            noInstall = ("1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val));
        } else if (key.equalsIgnoreCase("UNHACKABLE")) {
            unhackable = ("1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val));
        } else if (key.equalsIgnoreCase("HACK_WALLS")) {
            this.hackWalls = Integer.parseInt(val);
        } else if (key.equalsIgnoreCase("TIME")) {
            // maxEnergy is derived right away from the current maxCharge, so CHARGE must come
            // before TIME in the lines. A later ENERGY line would overwrite the derived value.
            this.time = Double.parseDouble(val);
            recalcEnergy();
        } else if (key.equalsIgnoreCase("TYPE") || key.equalsIgnoreCase("system_model") || key.equalsIgnoreCase("item_type")) {
            // known keys that need nothing stored here
        } else {
            // Unrecognised keys are logged and skipped rather than rejected.
            Logger.getGlobal().info("Unknown system parameter " + key + " in " + this.defaultName);
        }
    }

    protected void recalcEnergy() {
        // The result is truncated to int. For example, time 2.5 with maxCharge 4 gives 10
        // energyUnit's worth.
        maxEnergy = (int) (time * DataFiles.energyUnit * maxCharge);
    }

    public abstract ShipSystem copy();

    public ShipSystem createSalvaged() {
        // Only the copy is changed, and the original stays as it was. The copy is forced to break
        // on uninstall, given rarity 100 and price 0, and marked in both key and name.
        ShipSystem ret;
        ret = this.copy();
        ret.breakOnUninstall = true;
        ret.rarity = 100;
        ret.price = 0;
        ret.key = "BOU_" + ret.key;
        ret.defaultName = "Rusty " + ret.defaultName;
        return ret;
    }

    protected void copyTo(ShipSystem o) {
        // Copies configuration plus hp, energy, disabled, layout and grid position. Among this
        // class's own fields it does not copy type, owner, charge, energyFull, rarity, cooldown,
        // chargeBuffer, lockTimer, pendingTick, visible, changed or lastState. Of inherited fields
        // only defaultName and name are copied.
        o.width = width;
        o.height = height;
        o.maxCharge = maxCharge;
        o.maxEnergy = maxEnergy;
        o.energy = energy;
        o.disabled = disabled;
        o.repairRate = repairRate;
        o.maxHp = maxHp;
        o.hp = hp;
        o.layoutIndex = layoutIndex;
        o.minHpRatio = minHpRatio;
        o.defaultName = defaultName;
        o.name = name;
        o.key = key;
        o.notifyOwner = notifyOwner;
        o.gridX = gridX;
        o.gridY = gridY;
        o.price = price;
        o.breakOnUninstall = breakOnUninstall;
        o.noUninstall = noUninstall;
        o.noInstall = noInstall;
        o.unhackable = unhackable;
        o.hackWalls = hackWalls;
        o.time = time;
    }

    /**
     * Mark this system so that pending damage is applied on the next refresh.
     */
    public void queueFireDamage() {
        // No amount is stored here. refresh fetches it from DataFiles when the flag is handled.
        pendingTick = true;
    }

    public void setCooldown(int num) {
        cooldown = num;
    }

    public int getPrice() {
        return price;
    }

    public boolean isDamaged() {
        return hp < maxHp;
    }

    public boolean hasChargeBuffer() {
        return chargeBuffer > 0;
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * Compares the current save string with the previous snapshot. The first call always reports a
     * change, because lastState starts as null.
     */
    private void updateState() {
        String old;
        old = toSaveString();
        changed = !old.equals(lastState);
        lastState = old;
    }

}
