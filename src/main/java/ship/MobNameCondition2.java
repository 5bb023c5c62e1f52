/*
 * Compares mob names against a configured name, which test resolves through GameConfig.resolveText
 * for the current mob, ship and sector before the base scan runs.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class MobNameCondition2 extends BaseCondition {
    public String mobName;
    /**
     * Filled by test and read by matches, so test has to run before matches to compare against the
     * current text.
     */
    public String resolvedName;

    public MobNameCondition2() {
        this.type = EventCondition.MOB_NAME_PRESENT;
    }

    @Override
    public boolean test(final Sector3 sector, final Ship2 ship, final Crewman2 mob) {
        if (mob != null) {
            this.resolvedName = GameConfig.resolveText(this.mobName, mob, mob, ship, sector);
        }
        else {
            // Without a mob the name is used as written, with no resolution.
            this.resolvedName = this.mobName;
        }
        return super.test(sector, ship, mob);
    }

    @Override
    public boolean matches(final Crewman2 c) {
        // Npc names use underscores in place of spaces
        final String checkName = (c instanceof Npc) ? this.resolvedName.replace(" ", "_") : this.resolvedName;
        // The comparison ignores case.
        if (c.crewName.equalsIgnoreCase(checkName)) {
            return true;
        }
        return false;
    }

    @Override
    public void setProperty(final String key, final String value) {
        if (key.equalsIgnoreCase("mob_name")) {
            this.mobName = value;
        }
        else {
            super.setProperty(key, value);
        }
    }

    @Override
    public boolean isValid() {
        // A null or empty mob_name makes the condition invalid.
        return this.mobName != null && !this.mobName.isEmpty();
    }

    @Override
    public String serialize() {
        return super.serialize() + "mob_name=" + this.mobName + ";";
    }
}
