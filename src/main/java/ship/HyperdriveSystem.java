/*
 * Powered hyperdrive system. It takes its share of stored hyperdrive energy with it when destroyed
 * and has the owner recalculate stats after each upgrade.
 */
package ship;

public class HyperdriveSystem
extends PoweredSystem {
    public HyperdriveSystem() {
        this.type = ModuleKind.HYPERDRIVE;
    }

    @Override
    public ShipSystem copy() {
        HyperdriveSystem u = new HyperdriveSystem();
        this.copyTo(u);
        return u;
    }

    @Override
    protected void destroy() {
        // lose this system's share of the stored hyperdrive energy
        this.owner.hyperdriveEnergy -= this.owner.hyperdriveEnergy / Math.max(1, this.owner.countSystems(this.type));
        super.destroy();
    }

    @Override
    public void update() {
        super.update();
        this.owner.recalcStats();
    }
}
