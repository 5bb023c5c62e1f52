/*
 * Builds up a text record of changed NPCs; data starts empty, so isEmpty reports true until the
 * first append.
 */
package ship;

public class MeteorLog extends Message2
{
	public String data = "";


	public MeteorLog()
	{
	}


	// Adds an NPC that has changed: id;x;y;direction;state;hitPoints;% (GameWorld.updateMeteors)
	public void append(Npc npc)
	{
		// The position is truncated toward zero by the int cast, e.g. 7.8 becomes 7.
		this.data += npc.id + ";" + (int) npc.position.x + ";" + (int) npc.position.y + ";" + npc.direction.index + ";" + npc.state.stateIndex + ";" + npc.hitPoints + ";%";
	}


	public boolean isEmpty()
	{
		return this.data.isEmpty();
	}
}
