/*
 * Message2 pairing a text string with a boolean flag.
 */
package ship;

public class StringFlag extends Message2
{
  public String text;
  public boolean flag;


  public StringFlag()
  {
  }


  public StringFlag(String text, boolean flag)
  {
    this.text = text;
    this.flag = flag;
  }
}
