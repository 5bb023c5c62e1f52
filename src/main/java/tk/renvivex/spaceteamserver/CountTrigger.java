/*
 * Trigger that also counts events, reporting completion once the count reaches DataFiles' maximum
 * and firing only when it equals DataFiles' exact count.
 */
package tk.renvivex.spaceteamserver;

import ship.Direction;
import ship.Tile;

public class CountTrigger extends Trigger {
    public int count;

    public CountTrigger(Tile entity, Direction whenTrue) {
        super(entity, whenTrue);
    }

    public void increment() {
        count++;
    }

    public boolean isComplete() {
        return count >= DataFiles.getMaxCount();
    }

    public boolean isTriggered() {
        return count == DataFiles.getExactCount();
    }
}
