/*
 * Adds nothing to ShipSnapshot; the ship constructor passes the ship straight to it.
 */
package ship;

public class ShipSnapshotMessage extends ShipSnapshot
{

	public ShipSnapshotMessage()
	{
	}


	public ShipSnapshotMessage(Ship2 m)
	{
		super(m);
	}
}
