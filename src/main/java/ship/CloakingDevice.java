package ship;

public class CloakingDevice extends Block {

	public double cloakTime; // grows by cloakIncrease on each activation
	public int cloakIncrease;

    public CloakingDevice() {
        this.category = SystemType.CLOAKING;
        this.alwaysRefresh = true;
    }

    @Override
    public ShipSystem2 copy() {
        CloakingDevice system = new CloakingDevice();
        this.copyTo(system);
        return system;
    }

	@Override
	protected void onDeactivate() {
		this.ship.drainCloakEnergy(100);
		this.ship.deactivateCloak();
		super.onDeactivate();
	}

	@Override
	public void setProperty(String prop, String value) {
		if (prop.equalsIgnoreCase("CLOAK_TIME")) {
			this.cloakTime = Double.parseDouble(value);
		} else if (prop.equalsIgnoreCase("CLOAK_TIME_INCREASE")) {
			this.cloakIncrease = Integer.parseInt(value);
		} else {
			super.setProperty(prop, value);
		}
	}

	@Override
	protected void copyTo(ShipSystem2 target) {
		super.copyTo(target);
		((CloakingDevice)target).cloakTime = this.cloakTime;
		((CloakingDevice)target).cloakIncrease = this.cloakIncrease;
	}

	@Override
	public void activate() {
		super.activate();
		this.cloakTime += this.cloakIncrease;
		this.ship.recalcStats();
	}

	@Override
	public String serializeExtra() {
		return super.serializeExtra()+this.cloakTime+";";
	}

	@Override
	public String serialize() {
		return super.serialize()+this.cloakTime+";";
	}
}
