package tk.renvivex.spaceteamserver;

/**
 * A point near a cell edge and its distance to the player, used to pick the nearest edge point.
 */
public class Candidate
{
	public double x;
	public double y;
	/**
	 * distance is set by the code that makes the point; nothing here computes it.
	 */
	public double distance;
}
