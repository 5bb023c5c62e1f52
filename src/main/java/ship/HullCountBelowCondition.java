/*
 * Mission condition that matches a target whose health is strictly below the configured qty, set
 * through the "qty" property and appended to the serialized form.
 */
package ship;

public class HullCountBelowCondition extends MissionCondition
{
    public int qty;

    public HullCountBelowCondition()
    {
        type = EventCondition.SHIP_HULL_ABSENT;
    }

    @Override
    public boolean matches(Ship2 target)
    {
        // Strict bound: with qty 3, health 2 matches and health 3 does not; isValid rejects qty 0
        // or less.
        if (target.health < qty)
        {
            return true;
        }

        return false;
    }

    @Override
    public void setProperty(String key, String value)
    {
        if (key.equalsIgnoreCase("qty"))
        {
            qty = Integer.parseInt(value);
        }
        else
        {
            super.setProperty(key, value);
        }
    }

    @Override
    public boolean isValid()
    {
        return qty > 0;
    }

    @Override
    public String serialize()
    {
        return super.serialize() + "qty=" + qty + ";";
    }
}
