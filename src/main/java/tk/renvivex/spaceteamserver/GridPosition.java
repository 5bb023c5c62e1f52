/*
 * Holds a grid column and row, built from coordinates, a sector, a Point, another position, or a
 * label alone.
 */
package tk.renvivex.spaceteamserver;

import java.awt.Point;

import ship.Sector3;

public class GridPosition {
    public int column = 0;
    public int row = 0;
    public String label;
    
    public GridPosition(int x, int y) {
        column  = x;
        row = y;
    }
    
    public GridPosition(Sector3 sector) {
        column = sector.sectorX;
        row = sector.sectorY;
    }
    
    public GridPosition(Point p) {
        this(p.x, p.y);
    }
    
    public GridPosition(String name) {
        label = name;
        // A label-only position uses -1 for both coordinates.
        column = -1;
        row = -1;
    }
    
    public GridPosition(GridPosition other) {
        label = other.label;
        column = other.column;
        row = other.row;
    }
}
