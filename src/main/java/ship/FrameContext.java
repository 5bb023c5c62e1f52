/*
 * Base for positioned world objects: it holds a random uuid, position, facing, angle and size,
 * declares reset and update hooks, and gives a bounding box centered on the position.
 */
package ship;

import java.awt.Rectangle;
import java.util.UUID;

import tk.renvivex.spaceteamserver.Vector2D;

public abstract class FrameContext 
{
	public String uuid = UUID.randomUUID().toString();
	public Vector2D position = new Vector2D();
	public Direction facing = Direction.UP;
	public int angle;
	public int width;
	public int height;

	public abstract void reset();

	public abstract void update();

	public Rectangle getBounds() 
	{
		return new Rectangle((int)position.x - width/2, (int)position.y - height/2, width, height);
	}

}
