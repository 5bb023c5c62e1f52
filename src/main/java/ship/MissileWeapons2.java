/*
 * Missile weapon that spends consumption missiles from the ship with each shot, one by default. It
 * cannot fire while the ship holds fewer missiles than that, and it adds the consumption value to
 * its config string.
 */
package ship;

public class MissileWeapons2 extends Context {

	public int consumption = 1;
    public MissileWeapons2() {
        this.category = SystemType.MISSILE_WEAPONS;
    }

    @Override
    public boolean canFire() {
        // Firing needs both base readiness and enough missiles, so 2 missiles with a consumption
        // of 3 blocks firing.
        return super.canFire() && this.ship.missiles >= this.consumption;
    }

    @Override
    public void activate() {
        // The missiles are taken before the base activation runs.
        this.ship.consumeMissiles(this.consumption);
        super.activate();
    }

    @Override
    public void setParameter(String prop, String value) {
       if (prop.equalsIgnoreCase("CONSUMPTION")) {
            this.consumption = Integer.parseInt(value);
        } else {
           super.setParameter(prop, value);
       }
    }

    @Override
    public ShipSystem2 createBlank() {
        MissileWeapons2 system = new MissileWeapons2();
        this.copyTo(system);
        return system;
    }

    @Override
    protected void copyTo(ShipSystem2 target) {
        super.copyTo(target);
        ((MissileWeapons2)target).consumption = this.consumption;
    }

    @Override
    public String toConfigString() {
        return super.toConfigString()+this.consumption+";";
    }
}
