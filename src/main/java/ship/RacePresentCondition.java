/*
 * Holds when the ship's blueprint is the configured race.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class RacePresentCondition extends MissionCondition {
   
    public Race race;
    
    public RacePresentCondition() {
        super();
        type = EventCondition.SHIP_RACE_PRESENT;
    }
    
    @Override
    public boolean matches(Ship2 ship) {
        // Compares by identity, not equals, so a match needs the very Race object that parseRace
        // returned.
        return (ship.blueprint == race)?true:false;
    }

    @Override
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("race")) {
            race = GameConfig.parseRace(value);
        }
        else {
            super.setProperty(key, value);
        }
    }

    @Override
    public boolean isValid() {
        // Valid only when parseRace produced a non-null race for the race property.
        return (race != null);
    }

    @Override
    public String serialize() {
        String s = super.serialize();
        s = s + "race="+race.name+";";
        return s;
    }
}
