package tk.renvivex.spaceteamserver;

import com.esotericsoftware.kryonet.Connection;

public class PlayerSession 
{
    public PlayerState state;
    public String name;
    public Connection connection = null;
    
    public PlayerSession(String name, PlayerState source, Connection conn)
    {
        this.name = name;
        state = new PlayerState(source);
        connection = conn;
    }
}
