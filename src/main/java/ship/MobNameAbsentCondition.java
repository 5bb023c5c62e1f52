/*
 * Negates the per-mob name comparison, so a mob matches when its name differs.
 */
package ship;

public class MobNameAbsentCondition extends MobNameCondition2 {
    public MobNameAbsentCondition() {
        this.type = EventCondition.MOB_NAME_ABSENT;
    }

    @Override
    public boolean matches(final Crewman2 c) {
        return !super.matches(c);
    }
}
