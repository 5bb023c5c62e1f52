/*
 * Orders script events by event name without regard to case by comparing upper-cased names; the
 * raw compare casts both arguments to ScriptEvent.
 */
package tk.renvivex.spaceteamserver;

import java.util.Comparator;

import ship.ScriptEvent;

class NameComparator2 implements Comparator {
    public int compareNames(ScriptEvent eventOne, ScriptEvent eventTwo) {
        return eventOne.eventName.toUpperCase()
                .compareTo(eventTwo.eventName.toUpperCase());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNames((ScriptEvent)o1, (ScriptEvent)o2);
    }
}
