/*
 * Message copying the x and y of a Vector2D into doubles, together with a boolean flag.
 */
package ship;

import tk.renvivex.spaceteamserver.Vector2D;

public class Vector2Flag extends Message {
	
	public double x, y;
	public boolean flag;
	
	public Vector2Flag() {}
	
	public Vector2Flag(Vector2D coords, boolean f) {
		x = coords.x;
		y = coords.y;
		flag = f;
	}
}
