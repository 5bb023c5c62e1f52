/*
 * Record carrying one extra label string, set after the three base constructor arguments.
 */
package ship;

public class StringRecord extends Record
{
  public String label;


  public StringRecord()
  {
  }


  public StringRecord(int i, String s, int j, String s2)
  {
    super(i, s, j);

    this.label = s2;
  }
}
