/*
 * Faction behavior that runs only when its conditions pass. It narrows target selection with a set
 * of ship tests, one of them switchable to cover unowned ships.
 */
package ship;

public class Sentry
extends FactionShip {
    private boolean ignoreUnowned = false;

    public Sentry() {
        this.aiType = AiType.SENTRY;
    }

    @Override
    public boolean isSatisfied() {
        if (!this.canRun()) {
            return false;
        }
        return super.isSatisfied();
    }

    @Override
    protected boolean isValidTarget(Ship o) {
        // Returns true when any test holds: the other ship is cloaked, allied in either direction
        // (checked only when the faction string is non-empty), listed as an enemy by faction or
        // name, an asteroid, or unowned while that option is on.
        return o.cloaking || !this.ship.faction.isEmpty() && o.isAlliedWith(this.ship.faction) || !o.faction.isEmpty() && this.ship.isAlliedWith(o.faction) || this.isEnemy(o.faction) || this.isEnemy(o.name) || o.hullClass == ShipClass.ASTEROID || this.ignoreUnowned && !o.isOwned();
    }

    @Override
    public void setParameter(String key, String value) {
        if (key.equalsIgnoreCase("ignore_unowned")) {
            // Only "1" or "true", in any case, turn the option on.
            this.ignoreUnowned = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        } else {
            super.setParameter(key, value);
        }
    }

    @Override
    public void copyTo(ShipBehavior f) {
        super.copyTo(f);
        ((Sentry)f).ignoreUnowned = this.ignoreUnowned;
    }

    @Override
    public String serialize() {
        return super.serialize() + (this.ignoreUnowned ? "ignore_unowned=1" : "");
    }
}
