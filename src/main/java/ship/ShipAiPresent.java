/*
 * Ship condition that holds when any of the ship's AIs has the type set by the ai_type property.
 * Other keys go to the parent class. The condition is valid only once that name parsed to a known
 * type.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ShipAiPresent extends MissionCondition {

    public AiType2 aiType;

    public ShipAiPresent() {
        type = EventCondition.SHIP_AI_PRESENT;
    }

    @Override
    public boolean matches(Ship2 ship) {
        for (ConditionalOrder ai : ship.ais) {
            if (ai.aiType == aiType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("ai_type")) {
            aiType = GameConfig.parseAiType(value);
        } else {
            super.setProperty(key, value);
        }
    }

    @Override
    public boolean isValid() {
        return aiType != null;
    }

    @Override
    public String serialize() {
        // An unset type is written as the text null, as in "ai_type=null;".
        return super.serialize() + "ai_type=" + aiType + ";";
    }
}
