/*
 * Sensors module with a level that starts at 1, rises by one per upgrade and is appended to both
 * the config and save strings.
 */
package ship;

public class SensorsSystem extends PoweredSystem {
    public int level;

    public SensorsSystem() {
        this.level = 1;
        this.type = ModuleKind.SENSORS;
    }

    @Override
    public String toConfigString() {
        return super.toConfigString() + this.level + ";";
    }

    @Override
    public String toSaveString() {
        return super.toSaveString() + this.level + ";";
    }

    @Override
    public void receive(final String param, final String data) {
        if (param.equalsIgnoreCase("LEV")) {
            // The LEV parameter sets the level directly, replacing the upgrade count.
            this.level = Integer.parseInt(data);
        }
        else {
            super.receive(param, data);
        }
    }

    @Override
    public ShipSystem copy() {
        final SensorsSystem copy = new SensorsSystem();
        this.copyTo(copy);
        return copy;
    }

    @Override
    protected void copyTo(final ShipSystem copy) {
        super.copyTo(copy);
        ((SensorsSystem)copy).level = this.level;
    }

    @Override
    public void upgrade() {
        super.upgrade();
        ++this.level;
    }
}
