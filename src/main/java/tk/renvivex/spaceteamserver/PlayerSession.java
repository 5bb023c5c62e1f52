/*
 * Holds a connected player's name, their KryoNet connection and a new GridPosition constructed
 * from the source position.
 */
package tk.renvivex.spaceteamserver;

import com.esotericsoftware.kryonet.Connection;

public class PlayerSession 
{
    public GridPosition state;
    public String name;
    public Connection connection = null;
    
    public PlayerSession(String name, GridPosition source, Connection conn)
    {
        this.name = name;
        state = new GridPosition(source);
        connection = conn;
    }
}
