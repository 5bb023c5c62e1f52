/*
 * Hyperdrive system that makes the ship recompute its stats on activation and takes away a share
 * of hyperdrive energy when destroyed.
 */
package ship;

public class Hyperdrive extends Block {

    public Hyperdrive() {
        this.category = SystemType.HYPERDRIVE;
    }

    @Override
    public ShipSystem2 createBlank() {
        Hyperdrive system = new Hyperdrive();
        this.copyTo(system);
        return system;
    }

    @Override
	protected void destroy() {
		// Removes this drive's share, so 9 energy with 3 drives loses 3; max(1, ...) keeps the
		// divisor at least one.
		this.ship.hdEnergy -= this.ship.hdEnergy / Math.max(1,this.ship.countSystems(this.category));
		super.destroy();
	}

	@Override
	public void activate() {
		super.activate();
		this.ship.recalcStats();
	}
}
