/*
 * Fires configured events on a fixed timer. canRun counts ticks up to intervalTicks, then resets
 * and fires either one randomly picked event or every listed event in order, through
 * GameConfig.executeEvent with the ship's sector. The settings arrive as EVENT, TIMER and RAND
 * through setParameter, and serialize writes them back under the same keys, with TIMER in tenths
 * of a second.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;

public class EventTriggerBehaviour extends ConditionalOrder {

    public List<String> eventNames = new ArrayList<>();

    // timer related
    public int intervalTicks = 60 * GameConfig.ticksPerSecond;
    public int tickCounter;

    public boolean randomPick;

    public EventTriggerBehaviour() {
        aiType = AiType2.EVENT_TRIGGER;
    }

    @Override
    public boolean canRun() {
        if (ship == null || ship.sector == null) {
            return false;
        }
        // The counter runs from 0 to intervalTicks inclusive, so firing happens every
        // intervalTicks + 1 calls. It advances even while isDone is false, and a firing due in
        // that state is skipped, not delayed.
        if (tickCounter < intervalTicks) {
            tickCounter++;
        } else {
            tickCounter = 0;
            fireEvents();
        }
        return false;
    }

    private void fireEvents() {
        if (!isDone()) {
            return;
        }
        // A one-entry list fires its event even with randomPick set; an empty list fires nothing.
        if (randomPick && eventNames.size() > 1) {
            Random generator = new Random();
            int index = generator.nextInt(eventNames.size());
            fireEvent(eventNames.get(index));
        } else {
            for (String eventName : eventNames) {
                fireEvent(eventName);
            }
        }
    }

    private void fireEvent(String eventName) {
        if (ship == null || ship.sector == null) {
            return;
        }
        // Unknown names are logged and skipped, so one bad name does not stop the other events in
        // the loop.
        BaseEvent event = GameConfig.events.get(eventName);
        if (event == null) {
            Logger.getGlobal().info("Error event not found " + eventName);
            return;
        }
        GameConfig.executeEvent(event, ship.sector, ship, null);
    }

    @Override
    public void copyFields(ConditionalOrder behaviour) {
        // eventNames are appended rather than replaced, so a copy target keeps any names it
        // already held; tickCounter is not copied.
        super.copyFields(behaviour);
        ((EventTriggerBehaviour) behaviour).eventNames.addAll(eventNames);
        ((EventTriggerBehaviour) behaviour).intervalTicks = intervalTicks;
        ((EventTriggerBehaviour) behaviour).randomPick = randomPick;
    }

    /**
     * Leaves tickCounter and the event list untouched when a turn is deferred.
     */
    @Override
    public void deferTurn() {

    }

    @Override
    public String serialize() {
        String data = super.serialize();
        data += serializeEvents();
        data += ("TIMER=" + intervalSeconds() + ";");
        data += (randomPick ? "RAND=1;" : "");
        return data;
    }

    private int intervalSeconds() {
        // Converts ticks to tenths of a second, so the default 60 seconds always serializes as
        // TIMER=600. Integer division drops any remainder.
        return intervalTicks * 10 / GameConfig.ticksPerSecond;
    }

    private String serializeEvents() {
        String data = "";
        for (String name : eventNames) {
            data += ("EVENT=" + name + ";");
        }
        return data;
    }

    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("EVENT")) {
            eventNames.add(value);
        } else if (name.equalsIgnoreCase("TIMER")) {
            // TIMER=600 gives 60 seconds of ticks; a value that is not a number throws
            // NumberFormatException.
            intervalTicks = (Integer.parseInt(value) * GameConfig.ticksPerSecond / 10);
        } else if (name.equalsIgnoreCase("RAND")) {
            // Only the value 1 turns random picking on; any other value turns it off.
            randomPick = "1".equalsIgnoreCase(value);
        } else {
            super.setParameter(name, value);
        }
    }

}
