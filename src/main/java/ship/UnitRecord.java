/*
 * Flat copy of a crewman, taken at construction. It holds names, race, position, direction and
 * state as indices, health, oxygen and three flags, and it stays fixed afterwards.
 */
package ship;

// A crewman's state as the clients draw it (base of PlanetBase, MobDataMessage, MobDataTcpMessage and ExtendedUnit)
public class UnitRecord extends Message2
{
	public String id;
	public String name;
	public String race;
	public double x;
	public double y;
	public int direction;
	public int state;
	public int hitPoints;
	public int oxygen;
	public boolean hasDialogue;
	public boolean hasRemoteDialogue;
	public boolean dying;


	public UnitRecord()
	{
	}


	public UnitRecord(Crewman2 m)
	{
		this.id = m.id;
		this.name = m.crewName;
		// A crewman without stats leaves race null.
		if (m.getStats() != null)
		{
			this.race = m.getStats().name;
		}
		this.x = m.position.x;
		this.y = m.position.y;
		this.direction = m.direction.index;
		this.state = m.state.stateIndex;
		this.hitPoints = m.hitPoints;
		this.oxygen = m.oxygen;
		// These flags only tell whether a dialogue is set, not which one.
		this.hasDialogue = m.dialogue != null;
		this.hasRemoteDialogue = m.remoteDialogue != null;
		this.dying = m.isDying();
	}
}
