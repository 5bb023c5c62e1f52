/*
 * Runs the base faction targeting through super.isSatisfied, then adds the ship's attackers, minus
 * its own name, as allies. The isEnabled check applies only when constructed with onlyWhenReady
 * set. isValidTarget accepts a cloaked ship outright and otherwise rejects ships whose owner, name
 * or any crew name is an ally.
 */
package ship;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnemyShooter extends FactionShip {

    /**
     * When this is false, a disabled AI still runs the base logic and the ally update.
     */
    private boolean onlyWhenReady;

    public EnemyShooter() {
        aiType = AiType.ENEMY_SHOOTER;
    }

    public EnemyShooter(boolean withReady) {
        this();
        onlyWhenReady = withReady;
    }

    @Override
    protected boolean isValidTarget(Ship ship) {
        if (ship.cloaking) return true;

        //  ---  is the target an allied faction?  ---
        if (isAlly(ship.owner)) return false;
        if (isAlly(ship.name)) return false;
        if (ship.crew.size() > 0) {
            List<String> clist = new ArrayList<String>();
            clist.addAll(ship.crew);
            for (String s : clist) {
                if (isAlly(s)) return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || (onlyWhenReady && !isEnabled())) return false;

        // The base result is ignored; this method always returns false.
        super.isSatisfied();
        updateAllies();
        return false;
    }

    protected void updateAllies() {
        final Ship target = ship;
        updateGroupOf(target);
    }

    /**
     * The removal works on a copy, so target.attackers is left as it was.
     */
    protected void updateGroupOf(final Ship target) {
        if (!target.attackers.isEmpty()) {
            Set<String> censored = new HashSet<String>();
            censored.addAll(target.attackers);
            censored.remove(target.name);   //  the ship itself is left out
            addAllies(censored);
        }
    }
}
