/*
 * ScaleRecord with an extra int index, set after the four base arguments.
 */
package ship;

public class PlacedIndexed extends ScaleRecord
{
  public int index;


  public PlacedIndexed()
  {
  }


  public PlacedIndexed(String first, String second, float x, float y, int index)
  {
    super(first, second, x, y);

    this.index = index;
  }
}
