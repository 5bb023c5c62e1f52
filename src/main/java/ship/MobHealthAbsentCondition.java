/*
 * Negates the per-mob health test, so a mob matches when its hit points are below the threshold.
 */
package ship;

public class MobHealthAbsentCondition extends MobHealthCondition {
    public MobHealthAbsentCondition() {
        this.type = EventCondition.MOB_HEALTH_ABSENT;
    }

    @Override
    public boolean matches(final Crewman2 c) {
        return !super.matches(c);
    }

    @Override
    public boolean isValid() {
        // qty must be positive.
        return this.qty > 0;
    }
}
