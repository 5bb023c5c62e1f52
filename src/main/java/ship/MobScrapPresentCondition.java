/*
 * Holds when a crewman's money reaches an amount given by a text expression. The qty property
 * stores the expression, isValid needs it non-empty, and serialize writes it back as qty.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class MobScrapPresentCondition extends BaseCondition {

    public String quantityExpression;


    public MobScrapPresentCondition() {
        type = EventCondition.MOB_SCRAP_PRESENT;
    }

    @Override
    public boolean matches(Crewman2 crew) {
        // The expression is resolved with the crewman and its map on every check, then parsed as
        // an integer; text that is not an integer throws NumberFormatException. With a resolved
        // 100, money 100 matches and 99 does not.
        int requiredAmount = Integer.parseInt(GameConfig.resolveText(quantityExpression, crew, crew, null, crew.map));
        return (crew.money >= requiredAmount);
    }
    
    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("qty")) {
            quantityExpression = value;
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public boolean isValid() {
        return quantityExpression != null && !quantityExpression.isEmpty();
    }
    
    @Override
    public String serialize() {
        String data = super.serialize();
        data += ("qty=" + quantityExpression + ";");
        return data;
    }
}
