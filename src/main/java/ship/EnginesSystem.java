/*
 * Powered engine system. It takes its share of stored engine energy with it when destroyed and has
 * the owner recalculate stats after each upgrade.
 */
package ship;

public class EnginesSystem
extends PoweredSystem {
    public EnginesSystem() {
        this.type = ModuleKind.ENGINES;
    }

    @Override
    public ShipSystem copy() {
        EnginesSystem t = new EnginesSystem();
        this.copyTo(t);
        return t;
    }

    @Override
    protected void destroy() {
        // lose this system's share of the stored engine energy
        this.owner.engineEnergy -= this.owner.engineEnergy / Math.max(1, this.owner.countSystems(this.type));
        super.destroy();
    }

    @Override
    public void update() {
        super.update();
        // Runs after the base upgrade, so the recalculated stats include it.
        this.owner.recalcStats();
    }
}
