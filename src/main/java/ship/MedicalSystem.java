/*
 * Charge-based medical system. It holds a repair amount from config, scaled by its current charge
 * fraction, and yields zero when the system is disabled, uncharged, unowned or on a ship without a
 * reactor.
 */
package ship;

public class MedicalSystem
extends ShipSystem {
    public int repairAmount;

    public MedicalSystem() {
        this.type = ModuleKind.MEDICAL;
        this.usesCharge = true;
    }

    @Override
    public void tick() {
        super.tick();
        // Clears the full flag on every tick after the base tick, so energyFull only reflects
        // energy added since the last tick.
        this.resetFull();
    }

    @Override
    public void addEnergy(int amount) {
        if (amount >= this.charge) {
            this.energyFull = true;
        }
    }

    @Override
    public int getTransferable() {
        return this.charge;
    }

    public float getRepairRatio() {
        if (!this.disabled && this.charge > 0 && this.owner != null && this.owner.hasReactor) {
            // Scales by the fraction of charge held, e.g. a repair amount of 10 with charge 1 of 2
            // gives 5.0.
            return (float)this.repairAmount * ((float)this.charge / (float)this.maxCharge);
        }
        return 0.0f;
    }

    @Override
    public void receive(String key, String param) {
        if (key.equalsIgnoreCase("REP")) {
            this.repairAmount = Integer.parseInt(param);
        } else {
            super.receive(key, param);
        }
    }

    @Override
    public ShipSystem copy() {
        MedicalSystem medical = new MedicalSystem();
        // Set by hand because this class does not extend copyTo, so the base copy would not carry
        // the repair amount.
        medical.repairAmount = this.repairAmount;
        this.copyTo(medical);
        return medical;
    }
}
