package ship;

// A ship model as the shops show it (answer to CodeValue)
public class MapSnapshot extends Message2
{
	public String name;
	public String layout;
	public String cells;
	public String systems;
	public String items;
	public int value;


	public MapSnapshot()
	{
	}


	/**
	 * Cells, systems and items are strings in the formats the Ship2 serializers write; value is
	 * baseValue.
	 */
	public MapSnapshot(Ship2 ship)
	{
		this.name = ship.shipName;
		this.layout = ship.layout;
		this.cells = ship.serializeCells(true, true);
		this.systems = ship.getSystemsString();
		this.items = ship.serializeItems();
		this.value = ship.baseValue;
	}
}
