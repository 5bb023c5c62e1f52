package ship;

public class HullCountAtLeastCondition extends ShipCondition
{
    public int qty;

    public HullCountAtLeastCondition()
    {
        conditionType = ConditionType.SHIP_HULL_PRESENT;
    }

    @Override
    public boolean matches(Ship target)
    {
        if (target.health >= qty)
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
