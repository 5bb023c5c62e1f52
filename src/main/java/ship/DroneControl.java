/*
 * Ship system tagged as drone control, with no behaviour of its own beyond the base system.
 */
package ship;

public class DroneControl
extends ShipSystem {
    public DroneControl() {
        this.type = ModuleKind.DRONE_CONTROL;
    }

    @Override
    public ShipSystem copy() {
        DroneControl control = new DroneControl();
        this.copyTo(control);
        return control;
    }
}
