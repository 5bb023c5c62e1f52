/*
 * Shield-category block that turns absorbed energy into ship shield points. Each time its energy
 * reaches exactly maxEnergy, the energy resets and the ship gains one shield. Once the ship's
 * shields are full, it refuses energy, offers no charge and empties its store. Its shields count
 * is configured, saved and copied, and each activate call raises it by one.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ShieldBlock extends Block{

    public int shields;

    public ShieldBlock() {
        category = SystemType.SHIELDS;
        alwaysRefresh = true;
    }

    @Override
    public void init() {
        super.init();
        // This is float division, so shields 4 gives 0.25.
        minHpRatio = 1f / shields;
    }

    @Override
    public void tick() {
        super.tick();
        if(ship.shields >= ship.maxShields) energy = 0;
        if(charge <= 0 && energy > 0) energy-=1;
    }

    @Override
    public String toSaveString() {
        return super.toSaveString() + shields + ";";
    }

    @Override
    public int usableCharge() {
        if(ship.shields < ship.maxShields)
            return super.usableCharge();
        else
            return 0;
    }

    @Override
    public void addEnergy(int damage) {
        if(ship.shields < ship.maxShields) {
            super.addEnergy(damage);

            if (energy == maxEnergy) {
                energy = 0;
                ship.addShields(1);
            }
        }
    }

    @Override
    public String toConfigString() {
        return super.toConfigString() + shields + ";";
    }

    @Override
    public void setParameter(String k, String v){
        if(k.equalsIgnoreCase("SHIELDS")){
            shields = Integer.parseInt(v);
        }else{
            super.setParameter(k, v);
        }
    }

    @Override
    public ShipSystem2 createBlank() {
        ShieldBlock copy = new ShieldBlock();
        copyTo(copy);
        return copy;
    }

    public int getShields() {
        return shields;
    }

    @Override
    protected void copyTo(ShipSystem2 copy) {
        super.copyTo(copy);
        ((ShieldBlock)copy).shields = this.shields;
    }

    @Override
    public void activate() {
        super.activate();
        this.shields = this.shields + 1;
        ShipSystem2 system = GameConfig.world.getShipSystemModel(key);
        if(system != null && system.maxCharge * this.maxCharge != 0){
            // Rescales maxEnergy by the model's energy per charge, dividing first: a model with
            // 100 energy and 4 charge, and an own maxCharge of 6, gives 100 / 4 * 6 = 150. A
            // non-zero product means both charges are non-zero.
            this.maxEnergy = system.maxEnergy / system.maxCharge * this.maxCharge;
        }
        this.ship.recalcStats();
    }
}
