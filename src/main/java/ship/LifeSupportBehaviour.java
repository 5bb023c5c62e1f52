/*
 * Once isDone holds, each run adds one charge to every oxygen, medical and shields system below
 * its maximum. It also turns on door auto-closing for ships with door control. canRun always
 * returns false.
 */
package ship;

public class LifeSupportBehaviour extends ConditionalOrder {

    public LifeSupportBehaviour() {
        aiType = AiType2.LIFE_SUPPORT;
    }

    @Override
    public boolean canRun() {
        if (ship == null) {
            return false;
        }
        if (!isDone()) {
            return false;
        }
        restoreLifeSupport();
        return false;
    }

    private void restoreLifeSupport() {
        for (ShipSystem2 system : ship.systems) {
            if (system.category == SystemType.OXYGEN
                    || system.category == SystemType.MEDICAL
                    || system.category == SystemType.SHIELDS) {
                if (system.charge < system.maxCharge) {
                    system.charge++;
                }
            }
        }
        // Only ever turns auto-close on, never off; a ship without door control is left as it is.
        if (!ship.doorsAutoClose && ship.hasDoorControl) {
            ship.doorsAutoClose = true;
        }
    }

}
