/*
 * Snapshot of a ship's name, race, integer position and double velocity, stored as
 * "name;race;x:y;vx:vy;".
 */
package tk.renvivex.spaceteamserver;

import java.awt.Point;

import ship.Race;

public class ShipState {
    public String name;
    public Race race;
    public Point position;
    public Vector2 velocity;
    
    public ShipState() {
        
    }
    
    public ShipState(String data) {
        load(data);
    }
    
    public ShipState(String name, Race race, Point position, Vector2 velocity) {
        this.name = name;
        this.race = race;
        this.position = position;
        this.velocity = velocity;
    }
    
    /**
     * Parses the serialize format, e.g. a position cell "4:7" and a velocity cell "0.5:-1.0"; a
     * missing cell or a bad number throws instead of leaving defaults.
     */
    public void load(String data) {
        String[] cells = data.split(";");
        name = cells[0];
        race = GameConfig.parseRace(cells[1]);
        String[] ps = cells[2].split(":");
        position = new Point(Integer.parseInt(ps[0]), Integer.parseInt(ps[1]));
        String[] vs = cells[3].split(":");
        velocity = new Vector2(Double.parseDouble(vs[0]), Double.parseDouble(vs[1]));
    }
    
    public String serialize() {
        // Writes race.name, which load reads back through GameConfig.parseRace.
        return name + ";" + race.name + ";" + position.x + ":" + position.y + ";" + velocity.x + ":" + velocity.y + ";";
    }
    
}
