package ship;

import tk.renvivex.spaceteamserver.DataFiles;

public class MobScrapPresentCondition extends MobCondition {

    public String quantityExpression;


    public MobScrapPresentCondition() {
        conditionType = ConditionType.MOB_SCRAP_PRESENT;
    }

    @Override
    public boolean matches(Mob crew) {
        int requiredAmount = Integer.parseInt(DataFiles.resolveExpression(quantityExpression, crew, crew, null, crew.world));
        return (crew.money >= requiredAmount);
    }
    
    @Override
    public void setAttribute(String name, String value) {
        if (name.equalsIgnoreCase("qty")) {
            quantityExpression = value;
        } else {
            super.setAttribute(name, value);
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
