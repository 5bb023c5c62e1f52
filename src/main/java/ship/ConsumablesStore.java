package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ConsumablesStore extends ConsumableItem {

	public DeployableType consumableType;
	public int count;

	public ConsumablesStore() {
		this.category = SystemType.CONSUMABLES_SHOP;
   }

	@Override
	public void update() {
		super.update();
	}

	@Override
	public String serializeExtra() {
		return super.serializeExtra() +this.consumableType+";";
	}

	@Override
	public String serializeCount() {
		return super.serializeCount() + this.count+";";
	}

	@Override
	public String serialize() {
		return super.serialize() + this.count+";";
	}

	@Override
	public void load(String data) {
		String[] sp = data.split(";");
		if (sp.length < 13) {
			return;
		}
		super.load(data);
		this.count = Integer.parseInt(sp[13]);
	}

    @Override
    protected void copyTo(ShipSystem2 target) {
        super.copyTo(target);
        ((ConsumablesStore)target).consumableType = this.consumableType;
    }

    @Override
    public ShipSystem2 copy() {
        ConsumablesStore system = new ConsumablesStore();
        this.copyTo(system);
        system.refill();
		system.aimStep();
        return system;
    }

	@Override
	public void setProperty(String prop, String value) {
		if (prop.equalsIgnoreCase("CONS_TYPE")) {
			this.consumableType = GameConfig.parseDeployableType(value);
		}else {
			super.setProperty(prop, value);
		}
	}
	
	@Override
	public void refill() {
		this.count = GameConfig.stockAmount(this.itemKey, this.tier);
	}
	
	public void consume(int amt) {
		this.count = Math.max(this.count - amt, 0);
	}

	public void restock(int amt) {
		this.count += amt;
	}
	
	@Override
	public int totalValue() {
		return this.count * this.unitPrice;
	}

    @Override
    public boolean isEmpty() {
        return this.count <= 0;
    }
}
