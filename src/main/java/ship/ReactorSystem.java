/*
 * A reactor block whose capacity is its maxEnergy and whose queued charge is scaled by the global
 * fuel rate.
 */
package ship;

public class ReactorSystem extends Block {

	public ReactorSystem() {
		this.category = SystemType.REACTOR;
	}
	
	@Override
	public ShipSystem2 createBlank() {
		ReactorSystem clone = new ReactorSystem();
		this.copyTo(clone);
		return clone;
	}
	
	public int getCapacity() {
		return this.maxEnergy;
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void queueCharge(int amount) {
		// Integer math: fuelRate 8 with amount 3 gives 24/4 = 6, while fuelRate 1 with amount 3
		// gives 0.
		int amt = tk.renvivex.spaceteamserver.GameConfig.fuelRate*amount/4;
		this.pendingCharge+=amt;
	}

}
