/*
 * Charge-based, powered oxygen system. It holds separate ship and crew repair rates that are
 * copied on duplication and rescaled on each upgrade from the template system's per-charge rates.
 */
package ship;

public class OxygenSystem
extends PoweredSystem {
    public int shipRepair;
    public int mobRepair;

    public OxygenSystem() {
        this.type = ModuleKind.OXYGEN;
        this.usesCharge = true;
    }

    @Override
    public void tick() {
        super.tick();
        this.resetFull();
    }

    @Override
    public void addEnergy(int amount) {
        if (amount >= this.charge) {
            // Sets the full flag when the offered amount reaches the current charge; tick clears
            // it again.
            this.energyFull = true;
        }
    }

    @Override
    public int getTransferable() {
        return this.charge;
    }

    public float getRepairRatio() {
        if (!this.disabled && this.charge > 0 && this.owner != null && this.owner.hasReactor) {
            // Uses the crew rate scaled by charge fraction, e.g. a rate of 8 with charge 3 of 4
            // gives 6.0; it is zero when the system is disabled, uncharged, unowned or the ship
            // has no reactor.
            return (float)this.mobRepair * ((float)this.charge / (float)this.maxCharge);
        }
        return 0.0f;
    }

    @Override
    public void receive(String key, String param) {
        if (key.equalsIgnoreCase("SHIP_REP")) {
            this.shipRepair = Integer.parseInt(param);
        } else if (key.equalsIgnoreCase("MOB_REP")) {
            this.mobRepair = Integer.parseInt(param);
        } else {
            super.receive(key, param);
        }
    }

    @Override
    public ShipSystem copy() {
        OxygenSystem y = new OxygenSystem();
        this.copyTo(y);
        // A fresh copy starts fully charged, whatever charge this instance holds.
        y.charge = y.maxCharge;
        return y;
    }

    @Override
    protected void copyTo(ShipSystem a) {
        super.copyTo(a);
        ((OxygenSystem)a).shipRepair = this.shipRepair;
        ((OxygenSystem)a).mobRepair = this.mobRepair;
    }

    @Override
    public void update() {
        super.update();
        // rescale repair rates from the template system
        ShipSystem k = tk.renvivex.spaceteamserver.DataFiles.getSystemTemplate(this.key);
        if (k != null) {
            OxygenSystem y = (OxygenSystem)k;
            // For example, a template rate of 10 at max charge 2 with this max charge at 3 gives
            // 15; the int cast truncates fractions.
            this.shipRepair = (int)((float)y.shipRepair / (float)y.maxCharge * (float)this.maxCharge);
            this.mobRepair = (int)((float)y.mobRepair / (float)y.maxCharge * (float)this.maxCharge);
        }
    }
}
