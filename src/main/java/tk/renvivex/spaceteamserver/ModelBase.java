/*
 * Common base for named model definitions. Each instance gets a random UUID, parent and type ids
 * default to "-0", and getName falls back to defaultName while name is null.
 */
package tk.renvivex.spaceteamserver;

import java.util.UUID;

import ship.TargetKind;

public abstract class ModelBase
{
    public String uuid = UUID.randomUUID().toString();
    
    public TargetKind group;
    public String parentId = "-0";

    public String typeId = "-0";
    public abstract void setParameter(String key, String val);
    public abstract String getTypeKey();
    
    public String defaultName = "No name";
    public String name;
    public String getName()
    {
        return name == null ? defaultName : name;
    }
}
