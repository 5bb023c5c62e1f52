/*
 * Message2 wrapping one text string, which is null when built without arguments.
 */
package ship;

public class StringMessage extends Message2
{
  public String text;


  public StringMessage()
  {
  }


  public StringMessage(String s)
  {
    this.text = s;
  }
}
