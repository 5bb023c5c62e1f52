/*
 * Message2 pairing an int count with a boolean flag, which default to 0 and false.
 */
package ship;

public class IntFlag extends Message2
{
  public boolean flag;
  public int count;


  public IntFlag()
  {
    this.flag = false;
  }


  public IntFlag(int i, boolean b)
  {
    this.count = i;
    this.flag = b;
  }
}
