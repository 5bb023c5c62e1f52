/*
 * Always-on medical system whose repair rate scales repairAmount by the fraction of maxCharge
 * currently held; tick clears its full state every time.
 */
package ship;

public class MedicalBay extends ShipSystem2 {

    public int repairAmount;

	public MedicalBay() {
        this.category = SystemType.MEDICAL;
        this.alwaysOn = true;
    }

	@Override
	public void tick() {
		super.tick();
		this.clearFull();
	}

	@Override
	public void addEnergy(int amount) {
 		// No energy is stored here; the bay is only marked as charged when the amount offered
 		// covers the current charge.
 		if (amount >= this.charge) {
 			this.charged = true;
        }
    }


	@Override
	public int usableCharge() {
		return this.charge;
	}

	public float repairRate() {
		if (this.destroyed || this.charge <= 0 || this.ship == null || !this.ship.hasReactor) {
			return 0;
		}
		// A repairAmount of 10 with charge 2 out of a maxCharge of 4 gives 5.0. A destroyed bay,
		// zero charge or a ship without a reactor gives 0.
		return this.repairAmount * ((float) this.charge / (float)this.maxCharge);
	}
	
	@Override
    public void setParameter(String property, String value) {
        if (property.equalsIgnoreCase("REP")) {
            this.repairAmount = Integer.parseInt(value);
        } else {
            super.setParameter(property, value);
        }
    }

    @Override
    public ShipSystem2 createBlank() {
        MedicalBay system = new MedicalBay();
        system.repairAmount = this.repairAmount;
        this.copyTo(system);
        return system;
    }
}
