package ship;

public class SensorBlock extends Block {

    public int level = 1;

    public SensorBlock() {
        category = SystemType.SENSORS;
    }

    @Override
    public String encodeDetailed() {
        return super.encodeDetailed() + level + ";";
    }

    @Override
    public String encode() {
        return super.encode() + level + ";";
    }

    @Override
    public void setProperty(String k, String v){
        if(k.equalsIgnoreCase("LEV")){
            level = Integer.parseInt(v);
        }else{
            super.setProperty(k, v);
        }
    }

    @Override
    public ShipSystem2 copy() {
        SensorBlock copy = new SensorBlock();
        copyInto(copy);
        return copy;
    }

    @Override
    protected void copyInto(ShipSystem2 copy) {
        super.copyInto(copy);
        ((SensorBlock)copy).level = this.level;
    }

    @Override
    public void advance() {
        super.advance();
        this.level = this.level + 1;
    }
}
