package ship;

public abstract class SystemCondition extends Condition {

    public SystemCondition() {
        requiresTarget = true;
    }

    @Override
    public boolean matches(Sector owner, Vessel target, Mob crewman) {
        if (owner != null) {
            return matches(owner);
        } else if (crewman != null) {
            return matches(crewman);
        } else if (target != null) {
            return matches(target);
        }
        return false;
    }

    @Override
    protected boolean matches(Vessel target) {
        return matches(target.controller);
    }

    @Override
    protected boolean matches(Mob crewman) {
        return matches(crewman.world);
    }
}
