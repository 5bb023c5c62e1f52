/*
 * Flat copy of a ship's id, name, layout, owner, grid position and destroyed flag, read once in
 * the constructor. A later change to the ship needs a new message.
 */
package ship;

public class ShipStateMessage extends Message2
{
	public String id;
	public String name;
	public String layout;
	public String owner;
	public int x;
	public int y;
	public boolean destroyed;


	public ShipStateMessage()
	{
	}


	public ShipStateMessage(Ship2 ship)
	{
		this.id = ship.id;
		this.name = ship.shipName;
		this.layout = ship.layout;
		this.owner = ship.ownerName;
		this.x = ship.posX;
		this.y = ship.posY;
		this.destroyed = ship.destroyed;
	}
}
