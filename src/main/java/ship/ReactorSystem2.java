/*
 * Reactor module whose charge buffer grows in proportion to the global charge rate.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;

public class ReactorSystem2 extends PoweredSystem {
    public ReactorSystem2() {
        this.type = ModuleKind.REACTOR;
    }

    @Override
    public ShipSystem copy() {
        final ReactorSystem2 copy = new ReactorSystem2();
        this.copyTo(copy);
        return copy;
    }

    public int getMaxPower() {
        return this.maxEnergy;
    }

    @Override
    public void upgrade() {
        super.upgrade();
    }

    @Override
    public void addChargeBuffer(final int qty) {
        // Integer division: chargeRate 10 and qty 3 add 30 / 4 = 7.
        final int addVal = DataFiles.chargeRate * qty / 4;
        this.chargeBuffer += addVal;
    }
}
