/*
 * Laser weapon system that only sets its category on top of its base behaviour; setParameter
 * passes every key straight to the superclass.
 */
package ship;

public class LaserWeapons2 extends Context {

    public LaserWeapons2() {

        this.category = SystemType.LASER_WEAPONS;
    }

    @Override
    public void setParameter(String prop, String value) {
       super.setParameter(prop,value);
    }



    @Override
    public ShipSystem2 createBlank() {
        LaserWeapons2 system = new LaserWeapons2();
        this.copyTo(system);
        return system;
    }
}
