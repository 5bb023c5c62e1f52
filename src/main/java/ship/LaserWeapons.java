/*
 * Weapon system tagged as lasers. It has no config keys of its own and forwards every key to the
 * base.
 */
package ship;

public class LaserWeapons
extends Fighter {
    public LaserWeapons() {
        this.type = ModuleKind.LASER_WEAPONS;
    }

    @Override
    public void receive(String key, String param) {
        super.receive(key, param);
    }

    @Override
    public ShipSystem copy() {
        LaserWeapons v = new LaserWeapons();
        this.copyTo(v);
        return v;
    }
}
