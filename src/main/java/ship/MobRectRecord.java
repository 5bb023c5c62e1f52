/*
 * Carries two corner points and an id; the constructor stores them as given and does not reorder
 * the corners.
 */
package ship;

public class MobRectRecord extends Message2
{
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public String id;


	public MobRectRecord()
	{
	}


	public MobRectRecord(int x1, int y1, int x2, int y2, String id)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.id = id;
	}
}
