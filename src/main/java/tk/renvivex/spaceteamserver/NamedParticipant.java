/*
 * Base for participants that carry a random UUID string, an ItemType, last and current value
 * strings that start at "-0", and an optional name.
 */
package tk.renvivex.spaceteamserver;

import java.util.UUID;

import ship.ItemType;

public abstract class NamedParticipant
{
    public String uuid = UUID.randomUUID().toString();
    public ItemType ship;
    public String lastValue;
    public String currentValue;
    
    public String defaultName;
    public String name;
    
    public abstract String describe();
    public abstract void receive(String message, String detail);
    
    public NamedParticipant()
    {
        lastValue = "-0";
        currentValue = "-0";
        defaultName = "No name";
    }
    
    /**
     * Falls back to defaultName while name is null.
     */
    public String getName()
    {
        if (name == null)
            return defaultName;
        else
            return name;
    }
}
