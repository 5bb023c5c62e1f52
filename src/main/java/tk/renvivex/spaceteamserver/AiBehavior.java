/*
 * Base for AI behaviours that a game runs: subclasses decide through canRun and isDone when they
 * apply and when they end. The shared fields hold the behaviour's id and type, its conditions, its
 * disabled and finished flags and the game it acts on, which setGame must supply. setParameter
 * reads key/value configuration, and serialize and serializeConditions turn the state back into
 * text.
 */
package tk.renvivex.spaceteamserver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import ship.AiType2;
import ship.Check;
import ship.GameObject;

public abstract class AiBehavior
{
    /**
     * Written by serialize as ai_id=...; only when it is non-empty.
     */
    public String aiId = "";
    
    public AiType2 aiType;
    public List<Check> conditions = new ArrayList<>();
    public boolean anyCondition;

    public boolean disabled;
    /**
     * Defaults to true. setParameter("blocker", ...) sets it to true only for "1" or "true" in any
     * case, and to false for any other value.
     */
    private boolean blocker = true;
    protected GameObject game;
    public boolean finished;
    
    private String name;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public abstract boolean canRun();
    
    public void finish()
    {
        finished = true;
    }
    
    public void setGame(GameObject game)
    {
        this.game = game;
    }
    
    public abstract boolean isDone();
    
    public void addCondition(Check condition)
    {
        conditions.add(condition);
    }

    public static final String CONDITIONS_PREFIX = "CONDITIONS=";
    
    public String serializeConditions()
    {
        // With no conditions this yields an empty string. Otherwise it is CONDITIONS= followed by
        // each serialized check with &&& after every one, for example CONDITIONS=A&&&B&&&.
        String crap = "";
        if(!conditions.isEmpty())
        {
            crap = CONDITIONS_PREFIX;
            for(Check c : conditions)
                crap += c.serialize() + "&&&";
        }
        return crap;
    }
    
    public void setParameter(String key, String val)
    {
        // The TYPE key is accepted without effect, and any other unrecognised key is only logged.
        if(key.equalsIgnoreCase("ai_id"))
            aiId = val;
        else if(key.equalsIgnoreCase("blocker"))
            blocker = "1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val);
        else if(!key.equalsIgnoreCase("TYPE"))
            Logger.getGlobal().info("Unknown ai parameter " + key + " in " + aiType);
    }
    
    public String serialize()
    {
        return aiType + ";" + serializeId() + (anyCondition ? "any_condition=1;" : "");
    }
    
    private String serializeId()
    {
        String buf = "";
        if(aiId != null && !aiId.isEmpty())
            buf = "ai_id=" + aiId + ";";
        return buf;
    }
    
    public void disable()
    {
        disabled = true;
    }
    
    public boolean isBlocker()
    {
        return blocker;
    }
}
