/*
 * Describes a map sector by coordinates, faction and description, written and parsed as
 * "x:y;faction;description;".
 */
package tk.renvivex.spaceteamserver;

import java.awt.Point;

public class SectorInfo {
    public Point sector = new Point();
    public String faction = "";
    public String description = "";
    
    /**
     * Returns null unless there are exactly three cells and two integer coordinates; e.g.
     * "3:-2;A;B;" gives sector (3,-2). split drops trailing empty cells, so the final ";" from
     * serialize doesn't create a fourth cell.
     */
    public static SectorInfo parse(String data) {
        SectorInfo result = null;
        String[] cells = data.split(";");
        if (cells.length == 3) {
            String[] xys = cells[0].split(":");
            if (xys.length == 2) {
                try {
                    result = new SectorInfo(new Point(Integer.parseInt(xys[0]), Integer.parseInt(xys[1])), cells[1], cells[2]);
                } catch (NumberFormatException ex) {
                }
            }
        }
        return result;
    }
    
    public SectorInfo(Point sector, String faction, String description) {
        this.sector = sector;
        this.faction = faction;
        this.description = description;
    }
    
    public String serialize() {
        return sector.x + ":" + sector.y + ";" + faction + ";" + description + ";";
    }
    
    public String describe() {
        return description + " in sector " + sector.x + ":" + sector.y;
    }
}
