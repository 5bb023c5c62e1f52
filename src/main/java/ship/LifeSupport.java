/*
 * On each enabled call, raises the charge of the oxygen, medical and shield systems by one up to
 * their maximum. It also switches door auto-close on when the ship has door control and auto-close
 * is off.
 */
package ship;

public class LifeSupport extends ShipAi {

    public LifeSupport() {
        aiType = AiType.LIFE_SUPPORT;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || !isEnabled()) return false;

        rechargeSystems();
        return false;
    }

    private void rechargeSystems() {
        for (ShipSystem sys : ship.systems) {
            if (sys.type == ModuleKind.OXYGEN || sys.type == ModuleKind.MEDICAL ||
                                    sys.type == ModuleKind.SHIELDS) {
                if (sys.charge < sys.maxCharge) {
                    sys.charge += 1;
                }
            }
        }
        if (!ship.doorsAutoClose && ship.hasDoorControl) {
            ship.doorsAutoClose = true;
        }
    }

}
