/*
 * Crew condition that holds when a mob's health meets a threshold. The threshold is either an
 * absolute quantity or, with percent set, a percentage of the race's maximum health. Settings are
 * parsed by setProperty and written back by toSpec.
 */
package ship;

public class MobHealthPresent extends MobCondition {

    public int quantity;
    public boolean percent;

    public MobHealthPresent() {
        type = MobConditionType.MOB_HEALTH_PRESENT;
    }

    @Override
    public boolean isSatisfied(Crewman mob) {
        if (percent){
            // Integer division rounds down: with maxHealth 80 and quantity 50, health 40 is
            // enough.
            return mob.health >= (mob.getRace().maxHealth * quantity) / 100;
        }
        return mob.health >= quantity;
    }

    @Override
    public void setProperty(String name, String value){
        if (name.equalsIgnoreCase("qty")) {
            quantity = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("percent")) {
            // Accepts either 1 or true, ignoring case.
            percent = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public boolean hasQuantity(){
        // A quantity of zero or less reports that no quantity is set.
        return quantity > 0;
    }

    @Override
    public String toSpec() {
        return super.toSpec() + "qty=" + quantity + ";" +
                (percent ? "percent=1;" : "");
    }
}
