package ship;

// The changed cells of a ship; a client sends it back (with id/name) to ask for a snapshot
public class SnapshotA extends Message2
{
	public String id;
	public String name;
	public String cells;


	public SnapshotA()
	{
	}


	public SnapshotA(Ship2 ship)
	{
		this.id = ship.id;
		this.name = ship.shipName;
		// Uses serializeCells(false); buildSnapshot answers a request with the
		// serializeCells(true) form.
		this.cells = ship.serializeCells(false);
	}
}
