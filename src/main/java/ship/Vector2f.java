/*
 * Message2 holding a float x and y pair, both zero by default.
 */
package ship;

public class Vector2f extends Message2
{
  public float x;
  public float y;


  public Vector2f(float x, float y)
  {
    this.x = x;
    this.y = y;
  }


  public Vector2f()
  {
  }
}
