package ship;

// Conditions on a sector: a ship or a crewman stands for the sector it is in.
public abstract class Condition4 extends Check {

    /**
     * Sector first, then crewman, then ship. Ships and crewmen map to their sector, so the result
     * is false only when all three are null.
     */
    @Override
    public boolean test(Sector3 owner, Ship2 target, Crewman2 crewman) {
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
    public boolean matches(Ship2 target) {
        return matches(target.sector);
    }

    @Override
    public boolean matches(Crewman2 crewman) {
        return matches(crewman.map);
    }
}
