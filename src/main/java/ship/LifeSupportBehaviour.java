package ship;

public class LifeSupportBehaviour extends ConditionalOrder {

    public LifeSupportBehaviour() {
        type = AiType.LIFE_SUPPORT;
    }

    @Override
    public boolean update() {
        if (ship == null) {
            return false;
        }
        if (!isDue()) {
            return false;
        }
        restoreLifeSupport();
        return false;
    }

    private void restoreLifeSupport() {
        for (ShipSystem system : ship.systems) {
            if (system.category == SystemType.OXYGEN
                    || system.category == SystemType.MEDICAL
                    || system.category == SystemType.SHIELDS) {
                if (system.charge < system.maxCharge) {
                    system.charge++;
                }
            }
        }
        if (!ship.doorsAutoClose && ship.hasDoorControl) {
            ship.doorsAutoClose = true;
        }
    }

}
