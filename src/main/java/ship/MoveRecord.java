/*
 * Carries an x and a y int, both set by callers.
 */
package ship;

public class MoveRecord extends Message2
{
	public int x;
	public int y;


	public MoveRecord()
	{
	}
}
