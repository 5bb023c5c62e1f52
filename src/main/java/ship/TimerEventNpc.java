package ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import tk.renvivex.spaceteamserver.DataFiles;

/**
 * Fires the named script events every timerTicks, either all of them in order or one chosen at
 * random.
 */
public class TimerEventNpc extends NpcBehavior {
    // Names of the script events fired by this NPC
    public List<String> events = new ArrayList<String>();

    // Timer, in ticks, for scheduled events
    public int timerTicks = 60 * DataFiles.ticksPerSecond;

    // Count of ticks since the last script run
    public int tickCount = 0;

    // Indicates that a single random event is fired each time
    public boolean randomOrder;

    public TimerEventNpc() {
        super();
        aiType = AiType.NPC_EVENT_TRIGGER;
    }

    @Override
    public boolean isSatisfied() {
        // There is no dying check, so events still fire while the ship is dying.
        if (ship == null || ship.world == null) {
            return false;
        }
        // update timers
        if (tickCount < timerTicks) {
            tickCount += 1;
            return false;
        } else {
            tickCount = 0;
        }
        
        // Run script events
        fireEvents();
        
        return false;
    }
    
    private void fireEvents() {
        // If there is more than one event to execute,
        // then the random option could be in play
        if (randomOrder && events.size() > 1) {
            fireEvent(events.get(new Random().nextInt(events.size())));
        } else {
            // Events fire in list order, and a duplicated name fires once per entry.
            for (String se : events) {
                fireEvent(se);
            }
        }
    }

    private void fireEvent(String eventName) {
        if (ship == null || ship.world == null) {
            return;
        }
        ScriptEvent se = DataFiles.scriptEvents.get(eventName);
        // Names are looked up at fire time, and unknown names are skipped.
        if (se == null) {
            // no such event defined!
            return;
        }
        DataFiles.fireScriptEvent(se, ship.world, null, ship);
    }
    
    @Override
    public void copyInto(NpcBehavior copy) {
        super.copyInto(copy);
        ((TimerEventNpc)copy).events.addAll(events);
        ((TimerEventNpc)copy).timerTicks = timerTicks;
        ((TimerEventNpc)copy).randomOrder = randomOrder;
    }
    
    @Override
    public String serialize() {
        // One EVENT entry is written per event, matching setParameter's add on each EVENT. RAND is
        // written only when set.
        return super.serialize() +
                getEventsString() +
                ";TIMER=" +
                this.getTimer() +
                ";" +
                (randomOrder ? "RAND=1;" : "");
    }
    
    private int getTimer() {
        return timerTicks / DataFiles.ticksPerSecond;
    }

    private String getEventsString() {
        String result = "";
        for (String s : events) result += "EVENT=" + s + ";";
        return result;
    }
    
    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("EVENT")) {
            // Each EVENT parameter adds an entry, and duplicates are kept.
            events.add(value);
        } else if (name.equalsIgnoreCase("TIMER")) {
            this.timerTicks = Integer.parseInt(value) * DataFiles.ticksPerSecond;
        } else if (name.equalsIgnoreCase("RAND")) {
            this.randomOrder = "1".equalsIgnoreCase(value);
        } else {
            super.setParameter(name, value);
        }
    }
    
    @Override
    public void finish() {
        // No cleanup needed.
    }
}
