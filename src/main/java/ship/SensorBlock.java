/*
 * Sensor-category block whose only extra state is an integer level (default 1). It appends the
 * level to its config and save strings, reads it from the LEV parameter, carries it into copies,
 * and raises it by one on each activate call.
 */
package ship;

public class SensorBlock extends Block {

    public int level = 1;

    public SensorBlock() {
        category = SystemType.SENSORS;
    }

    @Override
    public String toConfigString() {
        return super.toConfigString() + level + ";";
    }

    @Override
    public String toSaveString() {
        return super.toSaveString() + level + ";";
    }

    @Override
    public void setParameter(String k, String v){
        // The key match ignores case, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        if(k.equalsIgnoreCase("LEV")){
            level = Integer.parseInt(v);
        }else{
            super.setParameter(k, v);
        }
    }

    @Override
    public ShipSystem2 createBlank() {
        SensorBlock copy = new SensorBlock();
        copyTo(copy);
        return copy;
    }

    @Override
    protected void copyTo(ShipSystem2 copy) {
        super.copyTo(copy);
        ((SensorBlock)copy).level = this.level;
    }

    @Override
    public void activate() {
        super.activate();
        this.level = this.level + 1;
    }
}
