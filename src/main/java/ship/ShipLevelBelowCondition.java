package ship;

public class ShipLevelBelowCondition extends ShipCondition
{
    public int shipLevel;

    public ShipLevelBelowCondition()
    {
        conditionType = ConditionType.SHIP_LEVEL_ABSENT;
    }

    @Override
    public boolean matches(Ship target)
    {
        if (target.totalShieldStrength < shipLevel)
        {
            return true;
        }

        return false;
    }

    @Override
    public void setParameter(String key, String value)
    {
        if (key.equalsIgnoreCase("ship_level"))
        {
            shipLevel = Integer.parseInt(value);
        }
        else
        {
            super.setParameter(key, value);
        }
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public String describe()
    {
        return super.describe() + "ship_level=" + shipLevel + ";";
    }
}
