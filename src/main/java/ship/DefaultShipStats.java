/*
 * A ShipStats preset with the name "ALL"; every other stat keeps its default.
 */
package ship;

public class DefaultShipStats extends ShipStats
{
	public DefaultShipStats()
	{
		this.name = "ALL";
	}
}
