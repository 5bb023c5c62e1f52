package ship;

import java.util.logging.Logger;

// Base of every condition (events, AIs, dialogue replies).
public abstract class Check {

    public EventCondition type;
    // BaseEvent tests these for each crewman / each ship of the event
    public boolean forCrew, forShips;
    // dialogue replies: test the player (target=NPC: the npc)
    public boolean usePlayer = true;

    /**
     * Tests the most specific subject given: the crewman first, then the ship, then the sector.
     */
    public boolean test(Sector3 sector, Ship2 ship, Crewman2 crewman) {
        if (crewman != null) {
            return matches(crewman);
        } else if (ship != null) {
            return matches(ship);
        }
        return matches(sector);
    }

    public boolean matches(Sector3 sector) {
        return false;
    }

    public boolean matches(Ship2 ship) {
        return false;
    }

    public boolean matches(Crewman2 crewman) {
        return false;
    }

    /**
     * Any target value other than NPC, in any case, means the player. TYPE is accepted silently,
     * and other keys are only logged.
     */
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("target")) {
            usePlayer = !"NPC".equalsIgnoreCase(value);
        } else if (!key.equalsIgnoreCase("TYPE")) {
            Logger.getGlobal().info("Unknown condition parameter " + key + " in " + type);
        }
    }

    // "TYPE;key=value;key=value" as written by serialize()
    public void setProperties(String[] params) {
        // Parts without '=' (such as the leading TYPE) are skipped. The split is at the last '=',
        // so a=b=c sets key a=b to c.
        for (String param : params) {
            if (param.contains("=")) {
                setProperty(param.substring(0, param.lastIndexOf("=")), param.substring(param.lastIndexOf("=") + 1));
            }
        }
    }

    public boolean isValid() {
        return true;
    }

    /**
     * target=NPC is written only when usePlayer is false, which is what setProperty reads back.
     */
    public String serialize() {
        return type + ";" + (usePlayer ? "" : "target=NPC;");
    }
}
