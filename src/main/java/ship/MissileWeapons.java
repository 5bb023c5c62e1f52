/*
 * Weapon system that fires missiles. It may fire only while the owner holds at least one shot's
 * worth of missile ammo, and it reads the per-shot cost from config.
 */
package ship;

public class MissileWeapons
extends Fighter {
    /**
     * Missiles used per update; it defaults to 1 unless a CONSUMPTION key sets it.
     */
    public int consumption = 1;

    public MissileWeapons() {
        this.type = ModuleKind.MISSILE_WEAPONS;
    }

    @Override
    public boolean canFire() {
        // Both the base firing rules and enough ammo are needed, e.g. 1 missile with a cost of 2
        // blocks firing.
        return super.canFire() && this.owner.missileAmmo >= this.consumption;
    }

    @Override
    public void update() {
        // Missiles are taken from the owner before the base update runs.
        this.owner.useMissiles(this.consumption);
        super.update();
    }

    @Override
    public void receive(String key, String param) {
        if (key.equalsIgnoreCase("CONSUMPTION")) {
            this.consumption = Integer.parseInt(param);
        } else {
            super.receive(key, param);
        }
    }

    @Override
    public ShipSystem copy() {
        MissileWeapons x = new MissileWeapons();
        this.copyTo(x);
        return x;
    }

    @Override
    protected void copyTo(ShipSystem a) {
        super.copyTo(a);
        ((MissileWeapons)a).consumption = this.consumption;
    }

    @Override
    public String toConfigString() {
        return super.toConfigString() + this.consumption + ";";
    }
}
