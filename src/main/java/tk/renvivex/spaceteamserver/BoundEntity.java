/*
 * Pairs a cell with one of its sides; checkAgainstWorld reports whether the cell is open from that
 * side.
 */
package tk.renvivex.spaceteamserver;

import ship.Cell;
import ship.Direction2;

public class BoundEntity
{
    public Cell cell;
    public Direction2 side;
    
    public BoundEntity(Cell cell, Direction2 side)
    {
        this.cell = cell;
        this.side = side;
    }
    
    public boolean checkAgainstWorld()
    {
        return cell.isOpenFrom(side);
    }
}
