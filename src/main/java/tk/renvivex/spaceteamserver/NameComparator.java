/*
 * Orders events by name while ignoring case, by comparing upper-cased names; the raw compare casts
 * both arguments to BaseEvent.
 */
package tk.renvivex.spaceteamserver;

import java.util.Comparator;

import ship.BaseEvent;

class NameComparator implements Comparator
{
    public int compareNames(BaseEvent rim1, BaseEvent rim2)
    {
        return (((rim1.name.toUpperCase()).compareTo((rim2.name.toUpperCase()))));
    }
    @Override
    public int compare(Object obj1, Object obj2)
    {
        return compareNames((BaseEvent)obj1, (BaseEvent)obj2);
    }
}
