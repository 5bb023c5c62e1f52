/*
 * Drone control system that holds only its category; createBlank copies it through copyTo.
 */
package ship;

public class DroneControl2 extends ShipSystem2 {
    
    public DroneControl2() {
        this.category = SystemType.DRONE_CONTROL;
    }

    @Override
    public ShipSystem2 createBlank() {
        DroneControl2 system = new DroneControl2();
        this.copyTo(system);
        return system;
    }
}
