/*
 * Powered system that controls the ship's doors. It keeps a level and a door HP value that both
 * rise on each upgrade, and it asks the owner to recalculate door levels whenever the system is
 * disabled by damage, repaired or upgraded.
 */
package ship;

public class DoorControl
extends PoweredSystem {
    public int level;
    public int doorsHp;
    public int doorsHpIncrease;

    public DoorControl() {
        this.type = ModuleKind.DOOR_CONTROL;
    }

    @Override
    public void takeDamage(int damage) {
        super.takeDamage(damage);
        // Door levels are only recalculated when this hit actually left the system disabled;
        // damage that leaves it running changes nothing for the doors.
        if (this.disabled) {
            this.owner.recalcDoorLevels();
        }
    }

    @Override
    public void repair() {
        super.repair();
        // Always recalculates after the base repair, so doors come back to the level this system
        // provides.
        this.owner.recalcDoorLevels();
    }

    @Override
    public void receive(String key, String param) {
        // Keys match case-insensitively, and unparsable numbers throw NumberFormatException.
        if (key.equalsIgnoreCase("LEV")) {
            this.level = Integer.parseInt(param);
        } else if (key.equalsIgnoreCase("DOORS_HP")) {
            this.doorsHp = Integer.parseInt(param);
        } else if (key.equalsIgnoreCase("DOORS_HP_INCREASE")) {
            this.doorsHpIncrease = Integer.parseInt(param);
        } else {
            super.receive(key, param);
        }
    }

    @Override
    public String toConfigString() {
        // Only the level is written after the base fields; door HP and its step are not written.
        return super.toConfigString() + this.level + ";";
    }

    @Override
    public String toSaveString() {
        return super.toSaveString() + this.level + ";";
    }

    @Override
    public ShipSystem copy() {
        DoorControl r = new DoorControl();
        this.copyTo(r);
        return r;
    }

    @Override
    protected void copyTo(ShipSystem a) {
        super.copyTo(a);
        ((DoorControl)a).level = this.level;
        ((DoorControl)a).doorsHp = this.doorsHp;
        ((DoorControl)a).doorsHpIncrease = this.doorsHpIncrease;
    }

    @Override
    public void update() {
        super.update();
        // Both values are raised before recalcDoorLevels, so the owner reads the upgraded level
        // and HP, e.g. HP 10 with a step of 5 becomes 15.
        ++this.level;
        this.doorsHp += this.doorsHpIncrease;
        this.owner.recalcDoorLevels();
    }
}
