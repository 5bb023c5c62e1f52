/*
 * Describes a ship to spawn by name, race, integer position and double velocity, as text like
 * "Scout;HUMAN;10:20;1.5:0.0;". parse resolves the race name through DataFiles.getRace. Unlike
 * SectorEntry, malformed text throws instead of returning null.
 */
package tk.renvivex.spaceteamserver;

import java.awt.Point;

import ship.ShipStats;

public class ShipSpec 
{
    // Components
    public String name;
    public ShipStats race;
    public Point position;
    public Vector2D velocity;
    
    public ShipSpec()
    {
    }
    
    public ShipSpec(String data)
    {
        parse(data);
    }
    
    public ShipSpec(String name, ShipStats race, Point position, Vector2D velocity)
    {
        this.name = name;
        this.race = race;
        this.position = position;
        this.velocity = velocity;
    }
    
    public void parse(String data)
    {
        // Needs at least four fields with "a:b" pairs in the last two. Fewer fields throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String [] fields = data.split(";");
        name = fields[0];
        race = DataFiles.getRace(fields[1]);
        String [] posFields = fields[2].split(":");
        position = new Point(Integer.parseInt(posFields[0]), 
                Integer.parseInt(posFields[1]));
        
        String [] velFields = fields[3].split(":");
        velocity = new Vector2D(Double.parseDouble(velFields[0]), 
                Double.parseDouble(velFields[1]));
    }
    
    public String serialize()
    {
        // race must be set before serializing, since its name is read here. Velocities print as
        // doubles, so 1.5 and 0 become "1.5:0.0".
        return name + ";" + race.name + ";" + 
                position.x + ":" + position.y + ";" + 
                velocity.x + ":" + velocity.y + ";";
    }
}
