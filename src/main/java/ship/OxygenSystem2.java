/*
 * An always-on oxygen block that holds two rep values, rescales them to its own capacity at init,
 * and reports a charge-weighted share of mobRep. Clones made by createBlank start at full charge.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class OxygenSystem2 extends Block {

	public int shipRep;
	public int mobRep;
	
	public OxygenSystem2() {
		this.category = SystemType.OXYGEN;
		this.alwaysOn = true;
	}
	
	@Override
	public void tick() {
		super.tick();
		this.clearFull();
	}
	
	@Override
	public void addEnergy(int amount) {
		// Only sets the charged flag; the amount is never added to charge.
		if (amount>=this.charge) {
			this.charged = true;
		}
	}

	@Override
	public int usableCharge() {
		return this.charge;
	}

	public float getRepShare() {
		// Gives 0 when the block is destroyed, has no charge, has no ship, or the ship has no
		// reactor.
		if (this.destroyed || this.charge<=0 || ship==null || !ship.hasReactor) return 0;
		// Example: mobRep 6, charge 2, maxCharge 4 gives 6*(2/4) = 3.0.
		return this.mobRep*((float)this.charge/this.maxCharge);
	}

	@Override
	public void setParameter(String attr, String value) {
		if (attr.equalsIgnoreCase("SHIP_REP")) {
			this.shipRep = Integer.parseInt(value);
		} else if (attr.equalsIgnoreCase("MOB_REP")) {
			this.mobRep = Integer.parseInt(value);
		} else super.setParameter(attr, value);
	}

	@Override
	public ShipSystem2 createBlank() {
		OxygenSystem2 clone = new OxygenSystem2();
		this.copyTo(clone);
		// The clone starts full instead of keeping the copied charge.
		clone.charge = clone.maxCharge;
		return clone;
	}

	@Override
	protected void copyTo(ShipSystem2 clone) {
		super.copyTo(clone);
		((OxygenSystem2) clone).shipRep = shipRep;
		((OxygenSystem2) clone).mobRep = mobRep;
	}

	@Override
	public void init() {
		super.init();
		ShipSystem2 schema = GameConfig.world.getShipSystemModel(this.key);
		if (schema!=null) {
			// Scales the model's value by this block's maxCharge: a model with shipRep 10 at
			// maxCharge 4 and this maxCharge 8 gives (10/4)*8 = 20, truncated to an int.
			shipRep = (int)(((float)((OxygenSystem2)schema).shipRep/((OxygenSystem2)schema).maxCharge)*this.maxCharge);
			mobRep = (int)(((float)((OxygenSystem2)schema).mobRep/((OxygenSystem2)schema).maxCharge)*this.maxCharge);
		}
	}
	
}
