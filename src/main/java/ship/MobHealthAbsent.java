/*
 * Condition that holds exactly when the present-health condition it extends does not.
 */
package ship;

public class MobHealthAbsent
extends MobHealthPresent {
    public MobHealthAbsent() {
        this.type = ConditionType.MOB_HEALTH_ABSENT;
    }

    @Override
    public boolean isSatisfied(Crewman m) {
        return !super.isSatisfied(m);
    }

    @Override
    public boolean hasQuantity() {
        // A quantity counts only when it is positive.
        return this.quantity > 0;
    }
}
