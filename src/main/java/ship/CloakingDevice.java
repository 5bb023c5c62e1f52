/*
 * Models the cloaking system, whose cloak duration comes from parameters and grows with each
 * activation. Activation and destruction both make the owning ship update its cloak state. The
 * duration is written into both config and save strings.
 */
package ship;

public class CloakingDevice extends Block {

	public double cloakTime; // grows by cloakIncrease on each activation
	public int cloakIncrease;

    public CloakingDevice() {
        this.category = SystemType.CLOAKING;
        this.alwaysRefresh = true;
    }

    @Override
    public ShipSystem2 createBlank() {
        CloakingDevice system = new CloakingDevice();
        this.copyTo(system);
        return system;
    }

	@Override
	protected void destroy() {
		// Before the base destroy runs, the ship loses 100 cloak energy and the cloak is switched
		// off.
		this.ship.drainCloakEnergy(100);
		this.ship.deactivateCloak();
		super.destroy();
	}

	@Override
	public void setParameter(String prop, String value) {
		if (prop.equalsIgnoreCase("CLOAK_TIME")) {
			this.cloakTime = Double.parseDouble(value);
		} else if (prop.equalsIgnoreCase("CLOAK_TIME_INCREASE")) {
			this.cloakIncrease = Integer.parseInt(value);
		} else {
			super.setParameter(prop, value);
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
		// Each activation lengthens the cloak, so a cloakTime of 5 with an increase of 2 becomes
		// 7; the ship's stats are then recomputed.
		this.cloakTime += this.cloakIncrease;
		this.ship.recalcStats();
	}

	@Override
	public String toConfigString() {
		// Config and save strings both record the current cloakTime, including any increase
		// already added.
		return super.toConfigString()+this.cloakTime+";";
	}

	@Override
	public String toSaveString() {
		return super.toSaveString()+this.cloakTime+";";
	}
}
