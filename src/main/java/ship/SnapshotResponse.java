/*
 * Holds one snapshot text, set directly since only an empty constructor exists.
 */
package ship;

public class SnapshotResponse extends Message2
{
	public String snapshot;


	public SnapshotResponse()
	{
	}
}
