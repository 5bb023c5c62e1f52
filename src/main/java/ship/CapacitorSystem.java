/*
 * Ship system tagged as a capacitor, with no behaviour of its own beyond the base system.
 */
package ship;

public class CapacitorSystem
extends ShipSystem {
    public CapacitorSystem() {
        this.type = ModuleKind.CAPACITOR;
    }

    @Override
    public ShipSystem copy() {
        // Makes a new instance and lets the base copyTo fill in the shared system fields.
        CapacitorSystem o = new CapacitorSystem();
        this.copyTo(o);
        return o;
    }
}
