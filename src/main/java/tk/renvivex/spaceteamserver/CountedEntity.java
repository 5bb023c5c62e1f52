package tk.renvivex.spaceteamserver;

import ship.Cell;
import ship.Direction2;

public class CountedEntity extends BoundEntity
{
    public int count;
    
    public CountedEntity(Cell world, Direction2 entity)
    {
        super(world, entity);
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
