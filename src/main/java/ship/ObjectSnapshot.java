package ship;

public class ObjectSnapshot extends Message {
	public String name;
	public String type;
	public int level, sectorId;
	public double x, y;
	public String status;
	public boolean hasTarget;
	public boolean hasOwner;
	public boolean isDead;
	public int stage;
	
	public ObjectSnapshot() {}

	public ObjectSnapshot(Crewman item) {
		name = item.name;
		type = item.getRace().name;
		level = item.state.level;
		sectorId = item.location.id;
		x = item.position.x;
		y = item.position.y;
		status = item.status;
		hasTarget = item.dialogueMain != null;
		hasOwner = item.dialogueRemote != null;
		isDead = item.dying;
		stage = item.health;
	}
}
