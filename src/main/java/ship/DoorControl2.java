package ship;

public class DoorControl2 extends Block {

	public int level;
	public int doorsHp;
	public int doorsHpIncrease;

    public DoorControl2() {
        this.category = SystemType.DOOR_CONTROL;
    }
	
	@Override
	public void onDamage(int realDamage) {
		super.onDamage(realDamage);
		if (this.destroyed) {
			this.ship.updateDoorLevels();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		this.ship.updateDoorLevels();
	}
	
	@Override
    public void setProperty(String prop, String value) {
		if (prop.equalsIgnoreCase("LEV")) {
        	this.level = Integer.parseInt(value);
		} else if (prop.equalsIgnoreCase("DOORS_HP")) {
			this.doorsHp = Integer.parseInt(value);
		} else if (prop.equalsIgnoreCase("DOORS_HP_INCREASE")) {
			this.doorsHpIncrease = Integer.parseInt(value);
		}else {
            super.setProperty(prop, value);
        }
    }

	@Override
	public String serializeExtra() {
		return super.serializeExtra()+this.level + ";";
	}

	@Override
	public String serialize() {
		return super.serialize()+this.level + ";";
	}
	@Override
    public ShipSystem2 copy() {
        DoorControl2 system = new DoorControl2();
        this.copyTo(system);
        return system;
    }

    @Override
    protected void copyTo(ShipSystem2 target) {
        super.copyTo(target);
        ((DoorControl2)target).level = this.level;
        ((DoorControl2)target).doorsHp = this.doorsHp;
        ((DoorControl2)target).doorsHpIncrease = this.doorsHpIncrease;
    }

	@Override
	public void activate() {
		super.activate();
		this.level += 1;
		this.doorsHp += this.doorsHpIncrease;
		this.ship.updateDoorLevels();
	}
}
