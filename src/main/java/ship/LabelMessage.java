/*
 * Message2 wrapping one text string, which is null when built without arguments.
 */
package ship;

public class LabelMessage extends Message2
{
  public String text;


  public LabelMessage()
  {
  }


  public LabelMessage(String s)
  {
    this.text = s;
  }
}
