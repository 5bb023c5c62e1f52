/*
 * Record carrying one extra int amount, set after the three base constructor arguments.
 */
package ship;

public class IntRecord extends Record
{
  public int amount;


  public IntRecord()
  {
  }


  public IntRecord(int i, String s, int j, int k)
  {
    super(i, s, j);

    this.amount = k;
  }
}
