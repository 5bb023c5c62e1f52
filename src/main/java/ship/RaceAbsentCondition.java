package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class RaceAbsentCondition extends MissionCondition {
   
    public Race race;
    
    public RaceAbsentCondition() {
        super();
        kind = ConditionKind.SHIP_RACE_ABSENT;
    }
    
    @Override
    public boolean test(Ship2 ship) {
        return (ship.blueprint != race)?true:false;
    }

    @Override
    public void setParam(String key, String value) {
        if (key.equalsIgnoreCase("race")) {
            race = GameConfig.parseRace(value);
        }
        else {
            super.setParam(key, value);
        }
    }

    @Override
    public boolean isValid() {
        return (race != null);
    }

    @Override
    public String toSpec() {
        String s = super.toSpec();
        s = s + "race="+race.name+";";
        return s;
    }
}
