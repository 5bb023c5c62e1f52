/*
 * A repair system that clears its full state every tick and marks itself charged when offered at
 * least maxCharge energy.
 */
package ship;

public class RepairSystem extends ShipSystem2 {
	
	public RepairSystem() {
		this.category = SystemType.REPAIR;
	}

	@Override
	public ShipSystem2 createBlank() {
		RepairSystem clone = new RepairSystem();
		this.copyTo(clone);
		return clone;
	}

	@Override
	public void tick() {
		super.tick();
		this.clearFull();
	}
	
	@Override
	public void addEnergy(int q) {
		// Sets only the flag; charge itself is left unchanged.
		if (q >= this.maxCharge) charged = true;
	}

	@Override
	public int usableCharge() {
		return this.charge;
	}

}
