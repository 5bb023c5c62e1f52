/*
 * Checks a mob's hit points against qty, taken as a raw count or as a percent of the mob's health
 * stat.
 */
package ship;

public class MobHealthCondition extends BaseCondition {
    public int qty;
    public boolean percent;

    public MobHealthCondition() {
        this.type = EventCondition.MOB_HEALTH_PRESENT;
    }

    @Override
    public boolean matches(final Crewman2 c) {
        if (this.percent) {
            // Multiplying before dividing keeps the integer precision: health 150 and qty 50 give
            // 7500 / 100 = 75, so 75 or more hit points match.
            return c.hitPoints >= c.getStats().health * this.qty / 100;
        }
        return c.hitPoints >= this.qty;
    }

    @Override
    public void setProperty(final String key, final String value) {
        if (key.equalsIgnoreCase("qty")) {
            // Non-numeric text makes parseInt throw NumberFormatException.
            this.qty = Integer.parseInt(value);
        }
        else if (key.equalsIgnoreCase("percent")) {
            this.percent = ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
        }
        else {
            super.setProperty(key, value);
        }
    }

    @Override
    public boolean isValid() {
        return this.qty > 0;
    }

    @Override
    public String serialize() {
        // percent is written only when set, so a raw-count condition serializes without it.
        return super.serialize() + "qty=" + this.qty + ";" + (this.percent ? "percent=1;" : "");
    }
}
