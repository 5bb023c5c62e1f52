/*
 * Defines a shipyard module: copy carries only base fields, and its type keeps layoutIndex at 0 in
 * updateLayout.
 */
package ship;

public class ShipyardSystem extends ShipSystem {

    public ShipyardSystem() {
        this.type = ModuleKind.SHIPYARD;
    }

    @Override
    public ShipSystem copy() {
        ShipyardSystem ret;
        ret = new ShipyardSystem();
        this.copyTo(ret);
        return ret;
    }
}
