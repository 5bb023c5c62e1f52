/*
 * Message2 wrapping a single int value, which is zero when built without arguments.
 */
package ship;

public class IntMessage extends Message2
{
  public int value;


  public IntMessage()
  {
  }


  public IntMessage(int i)
  {
    this.value = i;
  }
}
