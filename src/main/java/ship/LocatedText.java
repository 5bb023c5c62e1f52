/*
 * Message2 pairing a label with a position; the Vector2 coordinates are narrowed to float, which
 * can lose precision.
 */
package ship;

import tk.renvivex.spaceteamserver.Vector2;

public class LocatedText extends Message2
{
  public String label;
  public float x;
  public float y;

  
  public LocatedText()
  {
  }

  
  public LocatedText(String s, Vector2 p)
  {
    this.label = s;
    this.x = (float) p.x;
    this.y = (float) p.y;
  }
}
