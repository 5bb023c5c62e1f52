/*
 * Grid coordinates with an optional label, built from ints, a Sector, an AWT Point or another
 * Position.
 */
package tk.renvivex.spaceteamserver;

import java.awt.Point;

import ship.Sector;

public class Position 
{
    public int x = 0;
    public int y = 0;
    public String label;

    public Position(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    public Position(Sector sector)
    {
        this.x = sector.sectorX;
        this.y = sector.sectorY;
    }

    public Position(Point point)
    {
        this(point.x, point.y);
    }
    
    /**
     * A label-only position uses -1,-1 instead of the 0,0 field defaults.
     */
    public Position(String label)
    {
        this.label = label;
        this.x = -1;
        this.y = -1;
    }
    
    /**
     * Copies fields one by one, so later changes to either object leave the other unchanged.
     */
    public Position(Position position)
    {
        this.label = position.label;
        this.x = position.x;
        this.y = position.y;
    }
}
