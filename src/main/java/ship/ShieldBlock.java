package ship;

import tk.renvivex.spaceteamserver.GameServer;

public class ShieldBlock extends Block{

    public int shields;

    public ShieldBlock() {
        category = SystemType.SHIELDS;
        alwaysRefresh = true;
    }

    @Override
    public void updateRecharge() {
        super.updateRecharge();
        minHpRatio = 1f / shields;
    }

    @Override
    public void updateStatus() {
        super.updateStatus();
        if(ship.power >= ship.maxPower) energy = 0;
        if(charge <= 0 && energy > 0) energy-=1;
    }

    @Override
    public String encode() {
        return super.encode() + shields + ";";
    }

    @Override
    public int getEffectiveValue() {
        if(ship.power < ship.maxPower)
            return super.getEffectiveValue();
        else
            return 0;
    }

    @Override
    public void absorbDamage(int damage) {
        if(ship.power < ship.maxPower) {
            super.absorbDamage(damage);

            if (energy == maxEnergy) {
                energy = 0;
                ship.depleteShields(1);
            }
        }
    }

    @Override
    public String encodeDetailed() {
        return super.encodeDetailed() + shields + ";";
    }

    @Override
    public void setProperty(String k, String v){
        if(k.equalsIgnoreCase("SHIELDS")){
            shields = Integer.parseInt(v);
        }else{
            super.setProperty(k, v);
        }
    }

    @Override
    public ShipSystem2 copy() {
        ShieldBlock copy = new ShieldBlock();
        copyInto(copy);
        return copy;
    }

    public int getShields() {
        return shields;
    }

    @Override
    protected void copyInto(ShipSystem2 copy) {
        super.copyInto(copy);
        ((ShieldBlock)copy).shields = this.shields;
    }

    @Override
    public void advance() {
        super.advance();
        this.shields = this.shields + 1;
        ShipSystem2 system = GameServer.findSystem(key);
        if(system != null && system.maxCharge * this.maxCharge != 0){
            this.maxEnergy = system.maxEnergy / system.maxCharge * this.maxCharge;
        }
        this.ship.refreshState();
    }
}
