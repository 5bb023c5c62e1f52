/*
 * Holds a named, described sector point and converts it to and from the text form
 * "x:y;name;description;". parse returns null on any malformed input, and serialize writes the
 * form that parse reads back.
 */
package tk.renvivex.spaceteamserver;

import java.awt.Point;

public class SectorEntry 
{
    public Point sector = new Point();
    public String name = "";
    public String description = "";
    
    public static SectorEntry parse(String data)
    {
        SectorEntry result = null;
        // split drops trailing empty strings, so the trailing ';' from serialize still yields
        // exactly three fields. A name or description containing ';' changes the count and gives
        // null.
        String [] fields = data.split(";");
        if (fields.length == 3)
        {
            String [] coords = fields[0].split(":");
            if (coords.length == 2)
            {
                try 
                {
                    SectorEntry entry = new SectorEntry(new Point(Integer.parseInt(coords[0]), 
                        Integer.parseInt(coords[1])), fields[1], fields[2]);

                    result = entry;
                } 
                catch (NumberFormatException e) {}
            }
        }
        return result;
    }

    public SectorEntry(Point sector, String name, String description)
    {
        this.sector = sector;
        this.name = name;
        this.description = description;
    }
    
    public String serialize()
    {
        return sector.x + ":" + sector.y + ";" +
            name + ";" + description + ";";
    }

    public String describe()
    {
        // For example, "Outpost in sector 3:4".
        return description + " in sector " + sector.x + ":" + sector.y;
    }
}
