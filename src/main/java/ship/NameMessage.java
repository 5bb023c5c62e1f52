/*
 * Message2 wrapping one name string, which is null when built without arguments.
 */
package ship;

public class NameMessage extends Message2
{
  public String name;


  public NameMessage()
  {
  }


  public NameMessage(String s)
  {
    this.name = s;
  }
}
