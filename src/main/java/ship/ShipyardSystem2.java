/*
 * Shipyard system with no behaviour of its own: createBlank copies only base-class fields, and
 * computeLayoutIndex keeps layout 0.
 */
package ship;

public class ShipyardSystem2 extends ShipSystem2 {
    public ShipyardSystem2() {
        category = SystemType.SHIPYARD;
    }

    @Override
    public ShipSystem2 createBlank() {
        ShipyardSystem2 ans = new ShipyardSystem2();
        copyTo(ans);
        return ans;
    }
}
