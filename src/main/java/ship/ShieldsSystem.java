/*
 * Shield module that turns full energy charges into shield points on its owning ship, stops
 * drawing energy while the ship's shields are full and rescales its energy capacity on upgrade.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;

public class ShieldsSystem extends PoweredSystem {
    public int shields;

    public ShieldsSystem() {
        this.type = ModuleKind.SHIELDS;
        this.notifyOwner = true;
    }

    @Override
    public void initialize() {
        super.initialize();
        // For example, 4 shields give a ratio of 0.25.
        this.minHpRatio = 1.0f / this.shields;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.owner.shields >= this.owner.maxShields) {
            // Energy is dropped while the owner's shields are at maximum.
            this.energy = 0;
        }
        if (this.charge <= 0 && this.energy > 0) {
            // With no charge, stored energy drains by one per tick.
            --this.energy;
        }
    }

    @Override
    public String toSaveString() {
        return super.toSaveString() + this.shields + ";";
    }

    @Override
    public int getTransferable() {
        if (this.owner.shields < this.owner.maxShields) {
            return super.getTransferable();
        }
        // A ship with full shields takes no further transfer into this module.
        return 0;
    }

    @Override
    public void addEnergy(final int qty) {
        if (this.owner.shields < this.owner.maxShields) {
            super.addEnergy(qty);
            // A full charge turns into one shield point
            if (this.energy == this.maxEnergy) {
                this.energy = 0;
                this.owner.addShields(1);
            }
        }
    }

    @Override
    public String toConfigString() {
        return super.toConfigString() + this.shields + ";";
    }

    @Override
    public void receive(final String param, final String data) {
        if (param.equalsIgnoreCase("SHIELDS")) {
            this.shields = Integer.parseInt(data);
        }
        else {
            super.receive(param, data);
        }
    }

    @Override
    public ShipSystem copy() {
        final ShieldsSystem copy = new ShieldsSystem();
        this.copyTo(copy);
        return copy;
    }

    public int getShields() {
        return this.shields;
    }

    @Override
    protected void copyTo(final ShipSystem copy) {
        super.copyTo(copy);
        ((ShieldsSystem)copy).shields = this.shields;
    }

    @Override
    public void upgrade() {
        super.upgrade();
        ++this.shields;
        final ShipSystem base = DataFiles.findSystem(this.key);
        // The nonzero product skips rescaling when either maxCharge is zero, which also avoids
        // dividing by zero.
        if (base != null && base.maxCharge * this.maxCharge != 0) {
            // The base system's energy-per-charge ratio is applied to this module's maxCharge,
            // dividing first: base 8 / 2 with maxCharge 3 gives 12.
            this.maxEnergy = base.maxEnergy / base.maxCharge * this.maxCharge;
        }
        // Runs after the shield count and capacity change, so the owning ship's stats reflect the
        // upgrade.
        this.owner.recalcStats();
    }
}
