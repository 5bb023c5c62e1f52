/*
 * Message2 subtype with no fields of its own, told apart only by its class.
 */
package ship;

public class EmptyMessageF extends Message2
{
  public EmptyMessageF()
  {
  }
}
