/*
 * Message2 with five string slots that setSlot fills by index.
 */
package ship;

public class StringSlots extends Message2
{
  public String slot0;
  public String slot1;
  public String slot2;
  public String slot3;
  public String slot4;


  public StringSlots()
  {
  }


  /**
   * Only indices 0 to 4 store anything; any other index is silently ignored.
   */
  public void setSlot(String s, int i)
  {
    if (i == 0)
    {
      this.slot0 = s;
    }
    else if (i == 1)
    {
      this.slot1 = s;
    }
    else if (i == 2)
    {
      this.slot2 = s;
    }
    else if (i == 3)
    {
      this.slot3 = s;
    }
    else if (i == 4)
    {
      this.slot4 = s;
    }
  } 
}
