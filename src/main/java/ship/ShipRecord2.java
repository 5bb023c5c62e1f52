/*
 * Copies a ship's id and its current and maximum health and shields, as they stand when the
 * message is built.
 */
package ship;

public class ShipRecord2 extends Message2
{
	public String id;
	public int health;
	public int maxHealth;
	public int shields;
	public int maxShields;


	public ShipRecord2()
	{
	}


	public ShipRecord2(Ship2 ship)
	{
		this.id = ship.id;
		this.health = ship.health;
		this.maxHealth = ship.maxHealth;
		this.shields = ship.shields;
		this.maxShields = ship.maxShields;
	}
}
