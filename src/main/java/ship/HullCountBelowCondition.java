package ship;

public class HullCountBelowCondition extends ShipCondition
{
    public int qty;

    public HullCountBelowCondition()
    {
        conditionType = ConditionType.SHIP_HULL_ABSENT;
    }

    @Override
    public boolean matches(Ship target)
    {
        if (target.health < qty)
        {
            return true;
        }

        return false;
    }

    @Override
    public void setParameter(String key, String value)
    {
        if (key.equalsIgnoreCase("qty"))
        {
            qty = Integer.parseInt(value);
        }
        else
        {
            super.setParameter(key, value);
        }
    }

    @Override
    public boolean isValid()
    {
        return qty > 0;
    }

    @Override
    public String describe()
    {
        return super.describe() + "qty=" + qty + ";";
    }
}
