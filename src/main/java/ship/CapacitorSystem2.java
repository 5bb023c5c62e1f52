/*
 * Defines the capacitor system: it only sets its category, and createBlank returns a new instance
 * filled by copyTo.
 */
package ship;

public class CapacitorSystem2 extends ShipSystem2 {

    public CapacitorSystem2() {
        this.category = SystemType.CAPACITOR;
    }

    @Override
    public ShipSystem2 createBlank() {
        CapacitorSystem2 system = new CapacitorSystem2();
        this.copyTo(system);
        return system;
    }
}
