/*
 * Message2 carrying only the layout string of a Ship2.
 */
package ship;

public class ModelNameMessage extends Message2
{
  public String model;


  public ModelNameMessage()
  {
  }


  public ModelNameMessage(Ship2 m)
  {
    this.model = m.layout;
  }
}
