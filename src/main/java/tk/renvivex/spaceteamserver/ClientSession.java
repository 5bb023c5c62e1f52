/*
 * Pairs a client's name and Kryonet connection with a private copy of its position, taken in the
 * constructor.
 */
package tk.renvivex.spaceteamserver;

import com.esotericsoftware.kryonet.Connection;

public class ClientSession 
{
    public String name;
    public Position location;
    public Connection connection = null;
    
    public ClientSession(String name, Position location, Connection connection)
    {
        this.name = name;
        this.location = new Position(location);
        this.connection = connection;
    }
}
