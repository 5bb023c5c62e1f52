/*
 * A Message2 that carries the name copied from a ShipTemplate2.
 */
package ship;

public class GameNameRecord extends Message2 {
	
	public String gameName;
	
	public GameNameRecord() {;}
	
	public GameNameRecord(ShipTemplate2 game) {
		this.gameName = game.name;
	}
}
