/*
 * Door control system whose level and door hit points rise with each activation. Whenever it is
 * destroyed, restored or upgraded, the ship recomputes its door levels.
 */
package ship;

public class DoorControl2 extends Block {

	public int level;
	public int doorsHp;
	public int doorsHpIncrease;

    public DoorControl2() {
        this.category = SystemType.DOOR_CONTROL;
    }
	
	@Override
	public void takeDamage(int realDamage) {
		super.takeDamage(realDamage);
		// Door levels are refreshed only when this damage leaves the system destroyed.
		if (this.destroyed) {
			this.ship.updateDoorLevels();
		}
	}

	@Override
	public void restore() {
		super.restore();
		this.ship.updateDoorLevels();
	}
	
	@Override
    public void setParameter(String prop, String value) {
		if (prop.equalsIgnoreCase("LEV")) {
        	this.level = Integer.parseInt(value);
		} else if (prop.equalsIgnoreCase("DOORS_HP")) {
			this.doorsHp = Integer.parseInt(value);
		} else if (prop.equalsIgnoreCase("DOORS_HP_INCREASE")) {
			this.doorsHpIncrease = Integer.parseInt(value);
		}else {
            super.setParameter(prop, value);
        }
    }

	@Override
	public String toConfigString() {
		// Only the level is written; doorsHp and its increase are left out of the config and save
		// strings.
		return super.toConfigString()+this.level + ";";
	}

	@Override
	public String toSaveString() {
		return super.toSaveString()+this.level + ";";
	}
	@Override
    public ShipSystem2 createBlank() {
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
		// Level 1 with doorsHp 20 and an increase of 10 becomes level 2 with 30.
		this.doorsHp += this.doorsHpIncrease;
		this.ship.updateDoorLevels();
	}
}
