/*
 * Adds a tick counter to BoundEntity. hasReachedMax is true from the global tick limit onward,
 * while isAtTarget holds only when the count exactly equals the tick target.
 */
package tk.renvivex.spaceteamserver;

import ship.Cell;
import ship.Direction2;

public class CountedEntity extends BoundEntity
{
    public int count;
    
    public CountedEntity(Cell cell, Direction2 side)
    {
        super(cell, side);
    }
    
    public void tick()
    {
        count++;
    }
    
    public boolean hasReachedMax()
    {
        return count >= GameConfig.getTickLimit();
    }
    
    public boolean isAtTarget()
    {
        return count == GameConfig.getTickTarget();
    }
}
