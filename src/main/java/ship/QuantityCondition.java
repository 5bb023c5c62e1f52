package ship;

public class QuantityCondition extends Condition2
{
  public int quantity;


  public QuantityCondition() 
  {
    this.type = ConditionType.MOB_OXYGEN_ABSENT;
  }


  @Override
  public boolean isSatisfied(Crewman crewman)
  {
    if (crewman.oxygenLevel < this.quantity)
    {          
      return true;
    }

    return false;
  }


  @Override
  public void setAttribute(String attribute, String s)
  {
    if (attribute.equalsIgnoreCase("qty") == true)
    {
      this.quantity = Integer.parseInt(s);
    }
    else
    {
      super.setAttribute(attribute, s);
    }
  }


  @Override
  public boolean isValid()
  {
    return this.quantity >= 0;
  }


  @Override
  public String serialize()
  {
    return super.serialize() + "qty=" + this.quantity + ";";
  }
}
