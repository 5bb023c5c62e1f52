package ship;

public class MedicalBay extends ShipSystem2 {

    public int repairAmount;

	public MedicalBay() {
        this.category = SystemType.MEDICAL;
        this.scalesWithPower = true;
    }

	@Override
	public void update() {
		super.update();
		this.clearFull();
	}

	@Override
	public void addEnergy(int amount) {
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
		return this.repairAmount * ((float) this.charge / (float)this.maxCharge);
	}
	
	@Override
    public void setProperty(String property, String value) {
        if (property.equalsIgnoreCase("REP")) {
            this.repairAmount = Integer.parseInt(value);
        } else {
            super.setProperty(property, value);
        }
    }

    @Override
    public ShipSystem2 copy() {
        MedicalBay system = new MedicalBay();
        system.repairAmount = this.repairAmount;
        this.copyTo(system);
        return system;
    }
}
