/*
 * Abstract base for positioned world objects: each gets a random UUID string id, a position,
 * facing UP and a size, and subclasses supply reset and update.
 */
package ship;

import java.awt.Rectangle;
import java.util.UUID;
import tk.renvivex.spaceteamserver.Vector2;

public abstract class GameObject {
   public String id = UUID.randomUUID().toString();
   public Vector2 position = new Vector2();
   public Direction2 direction;
   public int rotation;
   public int width;
   public int height;

   public GameObject() {
      this.direction = Direction2.UP;
   }

   public abstract void reset();

   public abstract void update();

   /**
    * The position is the centre: width 24 at x 100 gives left 88, and the cast truncates the
    * coordinate before half the width is subtracted.
    */
   public Rectangle getBounds() {
      int left = (int)this.position.x - this.width / 2;
      int top = (int)this.position.y - this.height / 2;
      return new Rectangle(left, top, this.width, this.height);
   }
}
