package tk.renvivex.spaceteamserver;

import ship.Cell;
import ship.Direction2;

public class BoundEntity
{
    public Cell world;
    public Direction2 entity;
    
    public BoundEntity(Cell world, Direction2 entity)
    {
        this.world = world;
        this.entity = entity;
    }
    
    public boolean checkAgainstWorld()
    {
        return world.isOpenFrom(entity);
    }
}
