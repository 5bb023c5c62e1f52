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
		return this.capacity;
	}
	
	@Override
	public void initialize() {
		super.initialize();
	}
	
	@Override
	public void refuel(int amount) {
		int amt = tk.renvivex.spaceteamserver.GameConfig.fuelRate*amount/4;
		this.fuel+=amt;
	}

}
