/*
 * Negates the present check: it matches when the crewman's money is below the resolved quantity.
 */
package ship;

public class MobScrapAbsentCondition extends MobScrapPresentCondition {

    public MobScrapAbsentCondition() {
        type = EventCondition.MOB_SCRAP_ABSENT;
    }

    @Override
    public boolean matches(Crewman2 crew) {
        return !super.matches(crew);
    }
}
