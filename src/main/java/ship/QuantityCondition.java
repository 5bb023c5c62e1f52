/*
 * Condition that holds while a crewman's oxygen is below a set quantity. The quantity is read from
 * the "qty" property and written back by serialize as "qty=N;".
 */
package ship;

public class QuantityCondition extends BaseCondition
{
  public int quantity;


  public QuantityCondition() 
  {
    this.type = EventCondition.MOB_OXYGEN_ABSENT;
  }


  @Override
  public boolean matches(Crewman2 crewman)
  {
    // The comparison is strict, so with quantity 10, oxygen 9 matches but oxygen 10 does not.
    if (crewman.oxygen < this.quantity)
    {          
      return true;
    }

    return false;
  }


  @Override
  public void setProperty(String attribute, String s)
  {
    // The key match ignores case, and a value that is not an integer throws NumberFormatException.
    if (attribute.equalsIgnoreCase("qty") == true)
    {
      this.quantity = Integer.parseInt(s);
    }
    else
    {
      super.setProperty(attribute, s);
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
