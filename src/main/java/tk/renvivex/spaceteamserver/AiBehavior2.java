/*
 * Abstract base for an AI behaviour: it holds the behaviour's id, type, attached conditions and
 * finished, stopped and blocker flags, and leaves isSatisfied and canRun to subclasses. Setup
 * feeds name/value pairs through setParameter, and serialize plus conditionsString turn the state
 * back into semicolon-separated text.
 */
package tk.renvivex.spaceteamserver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import ship.AiType;
import ship.Condition;
import ship.FrameContext;

public abstract class AiBehavior2 {
    public String aiId = "";
    public static final String CONDITIONS_PREFIX = "CONDITIONS=";
    protected FrameContext host;
    private String name;
    public AiType aiType;
    public List<Condition> conditions = new ArrayList<Condition>();
    protected boolean finished;
    public boolean anyCondition;
    public boolean stopped;
    /**
     * Starts as true; only a "blocker" parameter passed to setParameter can change it.
     */
    private boolean blocker = true;

    public String getName() {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public abstract boolean isSatisfied();

    public void finish() {
        finished = true;
    }

    public void setHost(FrameContext host) {
        this.host = host;
    }

    public abstract boolean canRun();

    public void addCondition(Condition cnd) {
        conditions.add(cnd);
    }

    /**
     * Yields "" when there are no conditions, otherwise CONDITIONS= followed by each serialized
     * condition plus "&&&", so a non-empty result always ends in "&&&".
     */
    public String conditionsString() {
        String result = "";
        if (!conditions.isEmpty()) {
            result = CONDITIONS_PREFIX;
            for (Condition cnd: conditions)
                result += cnd.serialize() + "&&&";
        }
        return result;
    }

    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("ai_id")) {
            aiId = value;
        } else if (name.equalsIgnoreCase("blocker")) {
            // Only "1" or "true", in any letter case, set the flag; any other value clears it.
            blocker = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        } else if (!name.equalsIgnoreCase("TYPE"))
            Logger.getGlobal().info("Unknown ai parameter " + name + " in " + aiType);
    }

    /**
     * Example: with aiId "7" and anyCondition set, the result is the type followed by
     * ";ai_id=7;any_condition=1;"; with an empty or null id the ai_id part is left out.
     */
    public String serialize() {
        return aiType + ";" +
               aiIdParam() +
               (anyCondition ? "any_condition=1;" : "");
    }

    private String aiIdParam() {
        String result = "";
        if ((aiId != null) && !aiId.isEmpty())
            result = "ai_id=" + aiId + ";";
        return result;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isBlocker() {
        return blocker;
    }
}
