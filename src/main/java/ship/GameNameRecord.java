package ship;

public class GameNameRecord extends Message2 {
	
	public String gameName;
	
	public GameNameRecord() {;}
	
	public GameNameRecord(GameInfo game) {
		this.gameName = game.name;
	}
}
