/*
 * Shared scan for mob conditions: it runs the per-mob matches(Crewman2) over a sector's or a
 * ship's mobs and folds the answers according to whether the condition type is an absent check.
 */
package ship;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCondition extends Check {
    public BaseCondition() {
        this.forCrew = true;
    }

    // Present checks need one matching mob, absent checks need every mob to match.
    @Override
    public boolean matches(final Sector3 sector) {
        // With a null sector or no mobs the loop never runs, so absent checks return true and
        // present checks return false.
        boolean result = this.type.absent;
        if (sector != null) {
            final List<Crewman2> crew = new ArrayList<>();
            // Both meteors and enemies count as mobs for the sector scan.
            crew.addAll(sector.entities.meteors);
            crew.addAll(sector.entities.enemies);
            for (final Crewman2 c : crew) {
                final boolean success = this.matches(c);
                if (success && !this.type.absent) {
                    result = true;
                    break;
                }
                if (!success && this.type.absent) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean matches(final Ship2 ship) {
        boolean result = this.type.absent;
        if (ship != null && ship.sector != null) {
            // Only the mobs that the sector reports inside this ship are checked, with the same
            // early exits as the sector scan.
            final List<Crewman2> crew = ship.sector.getEntitiesIn(ship);
            for (final Crewman2 c : crew) {
                final boolean success = this.matches(c);
                if (success && !this.type.absent) {
                    result = true;
                    break;
                }
                if (!success && this.type.absent) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
}
