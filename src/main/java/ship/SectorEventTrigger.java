/*
 * A sector event whose execute, when matchesAll passes, runs the inherited chained events a random
 * number of times between minQty and maxQty, and then returns the context. Its chance, level and
 * message lists are filled by setParameter but not read here.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;

public class SectorEventTrigger extends BaseEvent {
    public int chance = 100;
    public ArrayList<String> triggerMessages = new ArrayList<String>();
    public ArrayList<String> broadcastMessages = new ArrayList<String>();
    public int level;

    public SectorEventTrigger() {
	this.type = EventType2.SECTOR_EVENT;
    }

    public void addTriggerMessage(String message) {
	// Lazily recreates the list, since the public field may have been set to null.
	if (triggerMessages == null) triggerMessages = new ArrayList<String>();
	triggerMessages.add(message);
    }

    public void addBroadcastMessage(String message) {
	if (broadcastMessages == null) broadcastMessages = new ArrayList<String>();
	broadcastMessages.add(message);
    }

    @Override
    public HashMap<String, Object> execute(Sector3 sector, List<Ship2> ships, List<Crewman2> crewmen, HashMap<String,Object> context) {
	if (matchesAll(sector, ships, crewmen)) {
	    int repeat = GameConfig.randomInt(minQty, maxQty);
	    for (int i=0; i<repeat; i++)
		super.execute(sector, ships, crewmen, context);
	}
	return context;
    }

    @Override
    public void setParameter(String name, String value) {
	// Each message key appends to its list, so repeated keys accumulate; level and chance throw
	// NumberFormatException on non-numeric text.
	if (name.equalsIgnoreCase("trigger_message"))
	    addTriggerMessage(value);
	else if (name.equalsIgnoreCase("broadcast_message"))
	    addBroadcastMessage(value);
	else if (name.equalsIgnoreCase("level"))
	    this.level = Integer.parseInt(value);
	else if (name.equalsIgnoreCase("chance"))
	    this.chance = Integer.parseInt(value);
	else
	    super.setParameter(name, value);
    }
}
