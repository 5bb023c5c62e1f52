/*
 * Message2 holding a key and a value; note that the constructor takes the value first.
 */
package ship;

public class StringPair extends Message2
{
  public String key;
  public String value;


  public StringPair()
  {
  }


  public StringPair(String v, String k)
  {
    this.value = v;
    this.key = k;
  }
}
