/*
 * Repair module that holds no energy of its own; it only flags itself full when it is offered at
 * least a full charge.
 */
package ship;

public class RepairSystem2 extends ShipSystem {
    public RepairSystem2() {
        this.type = ModuleKind.REPAIR;
    }

    @Override
    public ShipSystem copy() {
        final RepairSystem2 copy = new RepairSystem2();
        this.copyTo(copy);
        return copy;
    }

    @Override
    public void tick() {
        super.tick();
        // The full flag is cleared after every tick, so it has to be set again each tick.
        this.resetFull();
    }

    @Override
    public void addEnergy(final int qty) {
        // The amount is never stored; anything below maxCharge has no effect.
        if (qty >= this.maxCharge) {
            this.energyFull = true;
        }
    }

    @Override
    public int getTransferable() {
        return this.charge;
    }
}
