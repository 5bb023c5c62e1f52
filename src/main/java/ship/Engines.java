/*
 * Engine system that makes the ship recompute its stats on activation and takes away a share of
 * engine energy when destroyed.
 */
package ship;

public class Engines extends Block {

    public Engines() {
        this.category = SystemType.ENGINES;
    }

    @Override
    public ShipSystem2 createBlank() {
        Engines system = new Engines();
        this.copyTo(system);
        return system;
    }
    
    @Override
	protected void destroy() {
		// Removes this engine's share, so 6 energy with 3 engines loses 2; max(1, ...) keeps the
		// divisor at least one.
		this.ship.engineEnergy -= this.ship.engineEnergy / Math.max(1,this.ship.countSystems(this.category));
		super.destroy();
	}

	@Override
	public void activate() {
		super.activate();
		this.ship.recalcStats();
	}
}
