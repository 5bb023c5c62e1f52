/*
 * Message2 holding one int, which stays zero unless it is passed to the constructor.
 */
package ship;

public class IntValue extends Message2
{
  public int value;


  public IntValue()
  {
  }


  public IntValue(int i)
  {
    this.value = i;
  }
}
