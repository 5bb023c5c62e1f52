/*
 * Fires named script events on the ship's controller every period ticks. It fires either every
 * name in list order, or one random name when randomPick is set and the list has more than one
 * entry. Settings arrive through setProperty and are written back by serialize as EVENT, TIMER and
 * RAND entries. TIMER is given in tenths of a second and stored in ticks.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import tk.renvivex.spaceteamserver.DataFiles;

public class EventTrigger extends ShipAi {

    /**
     * Duplicates are kept, and a duplicated name fires once per entry.
     */
    public List<String> eventNames = new ArrayList<String>();
    public int period = 60 * DataFiles.ticksPerSecond;
    public int tickCount;
    public boolean randomPick;

    public EventTrigger() {
        aiType = AiType.EVENT_TRIGGER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || ship.controller == null) return false;

        // The counter climbs from 0 to period before the reset, so events fire once every period+1
        // calls.
        if (tickCount < period) {
            tickCount++;
        } else {
            tickCount = 0;
            triggerEvents();
        }
        return false;
    }

    private void triggerEvents() {
        // A disabled AI still advances and resets the counter; it just fires nothing.
        if (!isEnabled()) return;
        // With a single name and randomPick set, the loop branch fires that one name.
        if (randomPick && eventNames.size() > 1){
            String pick = eventNames.get(new Random().nextInt(eventNames.size()));
            triggerEvent(pick);
        } else{
            for (String sym : eventNames) {
                triggerEvent(sym);
            }
        }
    }

    private void triggerEvent(String sym) {
        if (ship == null || ship.controller == null) return;

        ScriptEvent evt = DataFiles.eventsByName.get(sym);
        // Names with no registered event are skipped silently.
        if (evt == null) return;

        DataFiles.runEvent(evt, ship.controller, ship, null);
    }

    @Override
    public void reset() {}

    @Override
    public void copyTo(ShipAi ai) {
        // Appends to the target's list rather than replacing it; tickCount is not copied.
        super.copyTo(ai);

        ((EventTrigger)ai).eventNames.addAll(eventNames);
        ((EventTrigger)ai).period = period;
        ((EventTrigger)ai).randomPick = randomPick;
    }

    @Override
    public String serialize() {
        return super.serialize() + eventsString() + "TIMER=" + timerValue() + ";" + (randomPick ? "RAND=1;" : "");
    }

    //  period in tenths of a second
    private int timerValue(){
        // Integer division truncates: a period of 1200 ticks at 20 ticks per second gives 600.
        return (10 * period) / DataFiles.ticksPerSecond;
    }

    private String eventsString() {
        String result = "";
        for (String s : eventNames) {
            result += "EVENT=" + s + ";";
        }
        return result;
    }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("EVENT")) {
            eventNames.add(value);
        } else if (name.equalsIgnoreCase("TIMER")) {
            // For example, TIMER=25 at 20 ticks per second gives 50 ticks. A non-numeric value
            // throws NumberFormatException.
            period = (DataFiles.ticksPerSecond * Integer.parseInt(value)) / 10;
        } else if (name.equalsIgnoreCase("RAND")) {
            randomPick = "1".equalsIgnoreCase(value);
        } else {
            super.setProperty(name, value);
        }
    }
}
