/*
 * Mission condition that matches when the target's shieldPower is strictly below shipLevel, set by
 * the "ship_level" property and appended as "ship_level=N;" by serialize.
 */
package ship;

public class ShipLevelBelowCondition extends MissionCondition
{
    public int shipLevel;

    public ShipLevelBelowCondition()
    {
        type = EventCondition.SHIP_LEVEL_ABSENT;
    }

    @Override
    public boolean matches(Ship2 target)
    {
        if (target.shieldPower < shipLevel)
        {
            return true;
        }

        return false;
    }

    @Override
    public void setProperty(String key, String value)
    {
        if (key.equalsIgnoreCase("ship_level"))
        {
            shipLevel = Integer.parseInt(value);
        }
        else
        {
            super.setProperty(key, value);
        }
    }

    @Override
    public boolean isValid()
    {
        // Any shipLevel is accepted, including the default 0, under which only a negative
        // shieldPower matches.
        return true;
    }

    @Override
    public String serialize()
    {
        return super.serialize() + "ship_level=" + shipLevel + ";";
    }
}
