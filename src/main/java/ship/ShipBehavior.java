/*
 * Base for AI behaviors that drive a ship. It binds only to Ship hosts, reads key=value settings
 * for condition mode and crew flags, and copies itself by creating a new behavior of the same AI
 * type and transferring shared fields. canRun evaluates the condition list in all-or-any mode.
 */
package ship;

import tk.renvivex.spaceteamserver.AiBehavior;
import tk.renvivex.spaceteamserver.DataFiles;

public abstract class ShipBehavior
extends AiBehavior {
    public Ship ship;
    public boolean crewless;
    public boolean crewlessOnly;

    @Override
    public void finish() {
    }

    @Override
    public void setHost(FrameContext host) {
        // Hosts that are not ships are ignored; the base host and the ship field are left as they
        // were.
        if (!(host instanceof Ship)) {
            return;
        }
        super.setHost(host);
        this.ship = (Ship)host;
    }

    public ShipBehavior copy() {
        // Subclasses cast the target in copyTo, so createBehavior must return the same subclass
        // for this aiType.
        ShipBehavior f = DataFiles.createBehavior(this.aiType);
        this.copyTo(f);
        return f;
    }

    public void copyTo(ShipBehavior f) {
        f.aiId = this.aiId;
        f.anyCondition = this.anyCondition;
        f.crewless = this.crewless;
        f.crewlessOnly = this.crewlessOnly;
        // Condition entries are appended, and both behaviors then refer to the same condition
        // objects.
        f.conditions.addAll(this.conditions);
    }

    public void loadFromLines(String[] lines) {
        for (String line : lines) {
            if (!line.contains("=")) continue;
            // Splits at the last '=', so "a=b=c" sets key "a=b" to "c"; lines without '=' are
            // skipped.
            this.setParameter(line.substring(0, line.lastIndexOf("=")), line.substring(line.lastIndexOf("=") + 1));
        }
    }

    @Override
    public void setParameter(String key, String value) {
        if (key.equalsIgnoreCase("any_condition")) {
            // Only "1" or "true", in any case, count as on; anything else turns the flag off.
            this.anyCondition = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        } else if (key.equalsIgnoreCase("crewless")) {
            this.crewless = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        } else if (key.equalsIgnoreCase("crewless_only")) {
            this.crewlessOnly = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        } else {
            super.setParameter(key, value);
        }
    }

    @Override
    public String serialize() {
        return super.serialize() + (this.crewless ? "crewless=1;" : "") + (this.crewlessOnly ? "crewless_only=1;" : "");
    }

    // all conditions must hold, or any one of them when anyCondition is set
    @Override
    public boolean canRun() {
        // In all-mode the first failing condition returns false; in any-mode failures are skipped
        // and the first passing one returns true, e.g. [fails, passes] gives false and true
        // respectively. An empty list gives true in all-mode and false in any-mode.
        for (Condition b1 : this.conditions) {
            if (!b1.check(this.ship.controller, this.ship, null)) {
                if (this.anyCondition) continue;
                return false;
            }
            if (!this.anyCondition) continue;
            return true;
        }
        return !this.anyCondition;
    }
}
