/*
 * Ship id with its cells from serializeCells(true), the same form buildSnapshot returns.
 */
package ship;

public class TileRecord extends Message2
{
	public String id;
	public String cells;


	public TileRecord()
	{
	}


	public TileRecord(Ship2 ship)
	{
		this.id = ship.id;
		this.cells = ship.serializeCells(true);
	}
}
