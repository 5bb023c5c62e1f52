/*
 * Record carrying one extra boolean, set after the three base constructor arguments.
 */
package ship;

public class BoolRecord extends Record
{
  public boolean active;


  public BoolRecord()
  {
  }


  public BoolRecord(int i, String s, int j, boolean b)
  {
    super(i, s, j);

    this.active = b;
  }
}
