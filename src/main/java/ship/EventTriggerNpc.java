/*
 * Fires configured events for its NPC on a tick timer. canRun counts ticks up to interval, then
 * fires either every event in order or, with randomEvent and more than one event, a single random
 * one. It always returns false, so it never takes the NPC's turn from other tasks. Events are
 * looked up by name in GameConfig.events and executed on the owner's map with the owner passed
 * along. setParameter, serialize and copyTo carry the EVENT, TIMER and RAND settings.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.GameConfig;

public class EventTriggerNpc extends AiRule {
    public List<String> events = new ArrayList<>();
    /**
     * Ticks between firings. TIMER sets it in whole seconds.
     */
    public int interval = 60 * GameConfig.ticksPerSecond;
    public int elapsed;
    public boolean randomEvent;

    public EventTriggerNpc() {
        aiType = AiType2.NPC_EVENT_TRIGGER;
    }

    @Override
    public boolean canRun() {
        if (owner == null || owner.map == null) {
            return false;
        }

        // Firing happens on the call after elapsed reaches interval, so the period is interval + 1
        // calls. With interval 5, calls one to five count up and call six fires.
        if (elapsed < interval) {
            elapsed++;
        } else {
            elapsed = 0;
            fireEvents();
        }

        return false;
    }

    private void fireEvents() {
        // With one event the random branch is skipped, since the loop fires that same event.
        if (randomEvent && events.size() > 1) {
            String event = events.get(new Random().nextInt(events.size()));
            triggerEvent(event);
        } else {
            for (String event : events) {
                triggerEvent(event);
            }
        }
    }

    private void triggerEvent(String path) {
        if (owner == null || owner.map == null) {
            return;
        }
        BaseEvent baseEvent = GameConfig.events.get(path);
        if (baseEvent == null) {
            // An unknown name is logged and skipped, so the remaining events still fire.
            Logger.getGlobal().info("Error event not found " + path);
            return;
        }
        GameConfig.executeEvent(baseEvent, owner.map, null, owner);
    }

    @Override
    public void copyTo(AiRule ai) {
        super.copyTo(ai);
        ((EventTriggerNpc)ai).events.addAll(events);
        ((EventTriggerNpc)ai).interval = interval;
        ((EventTriggerNpc)ai).randomEvent = randomEvent;
    }

    @Override
    public String serialize() {
        // TIMER is written as interval divided by ticksPerSecond, and RAND=1; appears only when
        // randomEvent is set.
        return super.serialize() + eventsText() + ";" +
                "TIMER=" + timerSeconds() + ";" +
                (randomEvent? "RAND=1;" : "");
    }

    private int timerSeconds() {
        return interval / GameConfig.ticksPerSecond;
    }

    private String eventsText() {
        String log = "";
        for (String event : events) {
            log += "EVENT=" + event + ";";
        }
        return log;
    }

    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("EVENT")) {
            events.add(value);
        } else if (name.equalsIgnoreCase("TIMER")) {
            // Integer.parseInt throws NumberFormatException on a value that is not a whole number.
            interval = GameConfig.ticksPerSecond * Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("RAND")) {
            randomEvent = "1".equalsIgnoreCase(value);
        } else {
            super.setParameter(name, value);
        }
    }

    @Override
    public void finish() {

    }
}
