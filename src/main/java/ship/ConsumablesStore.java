/*
 * Tracks a shop's stock of one deployable type as a count, which is refilled from GameConfig by
 * key and rarity and appended to the state, save and config strings. createBlank copies the type,
 * refills and updates state, so a new store starts stocked.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ConsumablesStore extends ConsumableItem {

	public DeployableType consumableType;
	public int count;

	public ConsumablesStore() {
		this.category = SystemType.CONSUMABLES_SHOP;
   }

	@Override
	public void tick() {
		super.tick();
	}

	@Override
	public String toConfigString() {
		return super.toConfigString() +this.consumableType+";";
	}

	@Override
	public String getStateString() {
		return super.getStateString() + this.count+";";
	}

	@Override
	public String toSaveString() {
		return super.toSaveString() + this.count+";";
	}

	@Override
	public void loadState(String data) {
		String[] sp = data.split(";");
		// Data with fewer than 14 ';' fields is ignored completely, base state included; the count
		// is read from field 13.
		if (sp.length < 14) {
			return;
		}
		super.loadState(data);
		this.count = Integer.parseInt(sp[13]);
	}

    @Override
    protected void copyTo(ShipSystem2 target) {
        super.copyTo(target);
        ((ConsumablesStore)target).consumableType = this.consumableType;
    }

    @Override
    public ShipSystem2 createBlank() {
        ConsumablesStore system = new ConsumablesStore();
        this.copyTo(system);
        system.refill();
		system.updateState();
        return system;
    }

	@Override
	public void setParameter(String prop, String value) {
		if (prop.equalsIgnoreCase("CONS_TYPE")) {
			this.consumableType = GameConfig.parseDeployableType(value);
		}else {
			super.setParameter(prop, value);
		}
	}
	
	@Override
	public void refill() {
		this.count = GameConfig.stockAmount(this.key, this.rarity);
	}
	
	public void consume(int amt) {
		// The count stops at zero, so 3 minus 5 gives 0.
		this.count = Math.max(this.count - amt, 0);
	}

	public void restock(int amt) {
		this.count += amt;
	}
	
	@Override
	public int totalValue() {
		// Stock value is count times price, so 4 items at 25 give 100.
		return this.count * this.price;
	}

    @Override
    public boolean isEmpty() {
        // A negative count also counts as empty.
        return this.count <= 0;
    }
}
