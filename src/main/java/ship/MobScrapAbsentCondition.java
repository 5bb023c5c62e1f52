package ship;

public class MobScrapAbsentCondition extends MobScrapPresentCondition {

    public MobScrapAbsentCondition() {
        conditionType = ConditionType.MOB_SCRAP_ABSENT;
    }

    @Override
    public boolean matches(Mob crew) {
        return !super.matches(crew);
    }
}
